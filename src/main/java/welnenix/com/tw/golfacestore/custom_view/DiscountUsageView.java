/*
 * Lets the user apply one discount, either a coupon picked from a spinner or a promotion code
 * checked by the server, and reports the choice through DiscountUsageListener. The constructor
 * inflates the layout, binds listeners and requests the coupon list with the stored session token.
 * A non-empty list fills the spinner behind a hint row and switches to coupon mode. The radio
 * group sets the active mode, and switching, clearing or starting a code check tells the listener
 * the discount is cleared before any new onDiscountSelected. getCouponId and getDiscountCode
 * return a value only for the checked mode, and the detached flag keeps network callbacks from
 * touching views once the view leaves the window.
 */
package welnenix.com.tw.golfacestore.custom_view;

import ui.adapter.CouponSpinnerAdapter;
import ui.adapter.HintSpinnerAdapter;

import api.callback.ApiCallback;

import api.request.DiscountRequests;
import api.request.AvailabilityRequests;

import app.booking.TextLoadingIndicator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.wang.avi.AVLoadingIndicatorView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.Coupon;
import welnenix.com.tw.golfacestore.api.response.CheckCouponDiscountInternal;
import welnenix.com.tw.golfacestore.api.response.CheckCouponDiscountResponse;
import welnenix.com.tw.golfacestore.api.response.CouponListResponse;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;
import welnenix.com.tw.golfacestore.utility.TicketUsageDiscount;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class DiscountUsageView extends FrameLayout {
	private static final String TAG = DiscountUsageView.class.getName();

	private Activity activity;
	private AppCompatSpinner couponSpinner;
	private EditText promoInput;
	private RadioButton couponRadio;
	private RadioButton promoRadio;
	private RelativeLayout promoLayout;
	private AVLoadingIndicatorView loadingView;
	private TextView messageView;
	/**
	 * Empty string means no coupon chosen. Reset on clear or on a switch to promo mode; set from
	 * the selected Coupon's object id.
	 */
	private String couponId = "";
	/**
	 * Holds the code returned by the server after a successful check, not the raw input. It is
	 * emptied before each check, so a failed or rejected check leaves it empty.
	 */
	private String discountCode = "";
	/**
	 * Read once in bindViews; when it is null the coupon list is never requested.
	 */
	private String sessionToken;
	private String saleItemId;
	private int guestNumber;
	/**
	 * Set in onDetachedFromWindow and never reset; every async callback checks it before updating
	 * views.
	 */
	private boolean detached;
	private DiscountUsageListener listener;
	/**
	 * Stays null until a non-empty coupon list arrives, so spinner positions above 0 exist only
	 * after that.
	 */
	private CouponSpinnerAdapter couponAdapter;

	/**
	 * Handles both the clear button and the check-code button, told apart by view id.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btn_clear_discount:
					// Only the checked mode is reset; the other mode's state was already emptied
					// when the radio group switched.
					if (couponRadio.isChecked()) {
						couponRadio.setTag(null);
						couponId = "";
						// Returns the spinner to the hint row; spinnerSelectedListener ignores
						// position 0, so this selects no coupon.
						couponSpinner.setSelection(0);
					}

					if (promoRadio.isChecked()) {
						promoRadio.setTag(null);
						discountCode = "";
						promoInput.setText("");
					}

					messageView.setVisibility(GONE);

					if (listener != null) {
						listener.onDiscountCleared();
					}

					break;
				case R.id.btn_discount:
					// An empty field shows an error on the input instead of sending a request.
					if (promoInput.length() > 0) {
						// The visible loading indicator doubles as an in-flight flag, so repeated
						// taps during a check send no duplicate request.
						if (loadingView.getVisibility() == VISIBLE) {
							return;
						}

						WelnenixUtility.hideSoftKeyboard(activity);

						messageView.setVisibility(GONE);
						loadingView.setVisibility(VISIBLE);

						// The previous code is dropped and the listener notified before the
						// request, so a stale discount never stays applied while the new code is
						// checked or after it fails.
						promoRadio.setTag(null);
						discountCode = "";

						if (listener != null) {
							listener.onDiscountCleared();
						}

						// saleItemId and guestNumber are read here, so the values given to their
						// setters at tap time go into the request.
						ApiService.Companion.create(sessionToken)
								.checkCouponDiscount(DiscountRequests.FACTORY.build(promoInput.getText().toString(), saleItemId, guestNumber))
								.enqueue(new ApiCallback() {
									@Override
									public void onServerError() {
										// Server errors and network failures only hide the
										// indicator; no message is shown and discountCode stays
										// empty.
										if (!detached) loadingView.setVisibility(GONE);
									}

									@Override
									public void onFailure(Call call, Throwable t) {
										if (!detached) loadingView.setVisibility(GONE);
									}

									@Override
									public void onResponseSuccess(Call call, Response response) {
										if (detached) {
											return;
										}

										Log.v(TAG, "response = " + response.toString());

										loadingView.setVisibility(GONE);

										CheckCouponDiscountResponse checkCouponDiscountResponse = (CheckCouponDiscountResponse) response.body();
										// A missing body or inner response ends here with the
										// indicator hidden, no message and no discount.
										if (checkCouponDiscountResponse == null) {
											return;
										}

										CheckCouponDiscountInternal checkCouponDiscountInternal = checkCouponDiscountResponse.getResponse();
										if (checkCouponDiscountInternal == null) {
											return;
										}

										String promo = String.format(activity
												.getString(R.string.give_discount), checkCouponDiscountInternal.getName() + " " + checkCouponDiscountInternal.getCouponShow());
										// The tag keeps the shown discount text for the promo mode
										// and is reset to null whenever that mode is cleared.
										promoRadio.setTag(promo);
										messageView.setText(promo);
										messageView.setVisibility(VISIBLE);
										messageView.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
										messageView.requestFocus();

										discountCode = checkCouponDiscountInternal.getCode();

										if (listener != null) {
											TicketUsageDiscount ticketUsageDiscount = new TicketUsageDiscount();
											// Category 1 marks a promotion code; the coupon path
											// uses 0.
											ticketUsageDiscount.setCategory(1);
											ticketUsageDiscount.setType(checkCouponDiscountInternal.getType());
											ticketUsageDiscount.setName(checkCouponDiscountInternal.getName());
											ticketUsageDiscount.setDiscount(checkCouponDiscountInternal.getDiscount());
											ticketUsageDiscount.setWithEvent(checkCouponDiscountInternal.getWithEvent());

											listener.onDiscountSelected(ticketUsageDiscount);
										}

										MixpanelUtility.trackPromotionCodeValidated(activity.getApplication(), "true", checkCouponDiscountInternal.getName());
									}
								});
					} else {
						promoInput.setError(activity.getString(R.string.invalid));
					}

					break;
			}
		}
	};

	/**
	 * Every mode switch clears the listener's discount and hides the message, then empties the
	 * mode being left.
	 */
	private final RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (listener != null) {
				listener.onDiscountCleared();
			}

			messageView.setVisibility(GONE);

			switch (checkedId) {
				case R.id.radio_promo:
					couponSpinner.setVisibility(GONE);
					promoLayout.setVisibility(VISIBLE);
					couponRadio.setTag(null);
					couponId = "";
					// Moving the spinner back to the hint row is ignored by
					// spinnerSelectedListener, so no coupon is reselected.
					couponSpinner.setSelection(0);
					promoInput.requestFocus();

					MixpanelUtility.trackAction(activity.getApplication(), "Switch To Use Promotion Code");

					break;
				case R.id.radio_use_coupon:
					couponSpinner.setVisibility(VISIBLE);
					promoLayout.setVisibility(GONE);
					promoRadio.setTag(null);
					discountCode = "";
					promoInput.setText("");

					MixpanelUtility.trackAction(activity.getApplication(), "Switch To Use Coupon");

					break;
			}
		}
	};

	private final AdapterView.OnItemSelectedListener spinnerSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView parent, View view, int position, long id) {
			Log.v(TAG, "position = " + position);

			// Position 0 is the hint row added by HintSpinnerAdapter, so it selects nothing.
			if (position > 0) {
				// Checking couponRadio while promo is active runs checkedChangeListener, which
				// clears the listener's discount and hides the message. That is why the message is
				// shown and onDiscountSelected is sent only after these calls.
				promoRadio.setChecked(false);
				couponRadio.setChecked(true);
				messageView.setVisibility(VISIBLE);

				// Position 0 is the hint entry, so coupons are offset by one
				Coupon coupon = (Coupon) couponAdapter.getItem(position - 1);

				String promo = String.format(activity.getString(R.string.give_discount), coupon.getName() + " " + coupon.getCouponShow());
				couponRadio.setTag(promo);
				messageView.setText(promo);
				messageView.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));

				// Keeps just one discount kind held at a time; getDiscountCode would return ""
				// anyway once promo is unchecked.
				discountCode = "";
				couponId = coupon.getObjectId();

				WelnenixUtility.hideSoftKeyboard(activity);

				if (listener != null) {
					TicketUsageDiscount ticketUsageDiscount = new TicketUsageDiscount();
					// Category 0 marks a coupon, in contrast to 1 for a promotion code.
					ticketUsageDiscount.setCategory(0);
					ticketUsageDiscount.setType(coupon.getType());
					ticketUsageDiscount.setName(coupon.getName());
					ticketUsageDiscount.setDiscount(coupon.getDiscount());
					ticketUsageDiscount.setWithEvent(coupon.getWithEvent());

					listener.onDiscountSelected(ticketUsageDiscount);
				}

				MixpanelUtility.trackAction(activity.getApplication(), "Select To Use A Coupon");
			}
		}

		@Override
		public void onNothingSelected(AdapterView parent) {

		}
	};

	/**
	 * onDiscountSelected carries the chosen discount's category, type, name, amount and event
	 * flag. onDiscountCleared fires on every reset, mode switch and new code check.
	 */
	public interface DiscountUsageListener {
		void onDiscountSelected(TicketUsageDiscount ticketUsageDiscount);

		void onDiscountCleared();
	}

	public DiscountUsageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In the layout editor the context is not cast to an Activity and no network call is made.
		if (isInEditMode()) {
			return;
		}

		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		// The cast requires the hosting context to be an Activity; any other Context throws
		// ClassCastException.
		activity = (Activity) context;

		if (activity != null) {
			LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.view_discount_usage, null);
			if (view != null) {
				addView(view);
				bindViews(view);
			}
		}
	}

	private void bindViews(LinearLayout view) {
		View clearButton = view.findViewById(R.id.btn_clear_discount);
		clearButton.setOnClickListener(clickListener);

		AppCompatButton discountButton = view.findViewById(R.id.btn_discount);
		discountButton.setOnClickListener(clickListener);

		promoLayout = view.findViewById(R.id.promo_input_layout);

		RadioGroup radioGroup = view.findViewById(R.id.radio_group);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);

		couponRadio = view.findViewById(R.id.radio_use_coupon);
		promoRadio = view.findViewById(R.id.radio_promo);
		promoInput = view.findViewById(R.id.input_promo);

		couponSpinner = view.findViewById(R.id.coupon_spinner);
		couponSpinner.setOnItemSelectedListener(spinnerSelectedListener);

		loadingView = (AVLoadingIndicatorView) view.findViewById(R.id.av_loading);
		TextLoadingIndicator textLoadingIndicator = new TextLoadingIndicator(activity);
		textLoadingIndicator.setText(activity.getString(R.string.checking_discount));
		loadingView.setIndicator(textLoadingIndicator);

		messageView = view.findViewById(R.id.txt_discount_message);

		// Without a stored session token the coupon list is never requested, so the spinner gets
		// no adapter.
		sessionToken = PreferenceManager.getDefaultSharedPreferences(activity).getString("User_Session", null);
		if (sessionToken == null) {
			return;
		}

		ApiService.Companion.create(sessionToken)
				.getCouponList(AvailabilityRequests.FACTORY.build(true))
				.enqueue(new ApiCallback() {
					@Override
					public void onServerError() {

					}

					@Override
					public void onFailure(Call call, Throwable t) {
						if (detached) {
							return;
						}

						// A failed coupon-list request shows the no-coupon message in red and
						// clears any discount.
						loadingView.setVisibility(GONE);

						discountCode = "";

						messageView.setVisibility(VISIBLE);
						messageView.setText(R.string.coupon_card_no_available);
						messageView.setTextColor(Color.RED);

						if (listener != null) {
							listener.onDiscountCleared();
						}
					}

					@Override
					public void onResponseSuccess(Call call, Response response) {
						if (detached) {
							return;
						}

						CouponListResponse couponListResponse = (CouponListResponse) response.body();
						if (couponListResponse == null) {
							return;
						}

						ArrayList<Coupon> coupons = couponListResponse.getResponse();
						// An empty or null list leaves the spinner without an adapter.
						if (coupons != null && coupons.size() > 0) {
							couponRadio.setVisibility(VISIBLE);
							// If this changes the checked state, checkedChangeListener runs its
							// coupon branch, which shows the spinner and hides the promo input.
							couponRadio.setChecked(true);

							final String hintTitle = activity.getString(R.string.please_select_coupon);

							couponAdapter = new CouponSpinnerAdapter(activity, coupons);

							// The hint wrapper puts hintTitle at position 0, which is why spinner
							// positions map to couponAdapter index position - 1.
							couponSpinner.setAdapter(new HintSpinnerAdapter(couponAdapter, R.layout.hint_spinner_item, hintTitle, activity));
						}
					}
				});
	}

	/**
	 * Returns the coupon id only in coupon mode, even if an id was kept from before.
	 */
	public String getCouponId() {
		if (couponRadio.isChecked()) {
			return couponId;
		}

		return "";
	}

	public String getDiscountCode() {
		if (promoRadio.isChecked()) {
			return discountCode;
		}

		return "";
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Callbacks from requests still in flight see this and return without touching views.
		detached = true;
	}

	public void setDiscountUsageListener(DiscountUsageListener listener) {
		this.listener = listener;
	}

	/**
	 * Used as the guest count in the promotion-code check request.
	 */
	public void setGuestNumber(int guestNumber) {
		this.guestNumber = guestNumber;

		Log.v(TAG, "guestNumber = " + guestNumber);
	}

	public void setSaleItemId(String saleItemId) {
		this.saleItemId = saleItemId;
	}
}
