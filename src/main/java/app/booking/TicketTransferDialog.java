/*
 * Lets a user give an order's ticket to another account in a multi-step dialog: search for the
 * recipient by phone or email, confirm the account found and accept the terms, then submit the
 * transfer and show a success or failure card. Every panel change goes through setState, driven by
 * the click handler and by the callbacks of three asynchronous API calls (coupon event info for a
 * share link, user search, order transfer). The order number arrives as a fragment argument; the
 * recipient username, image URL and share URL are filled in by callbacks and read later by the
 * transfer and share buttons. The registered listener is notified on dismiss only when the success
 * panel is showing.
 */
package app.booking;

import api.request.OrderTransferRequest;
import api.request.UsernameRequests;
import api.request.TypeSpRequestBody;
import api.callback.ApiCallback;
import app.image.ImageOptions;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.dd.processbutton.iml.ActionProcessButton;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.response.CouponEventSPResponse;
import welnenix.com.tw.golfacestore.api.response.OrderTransferResponse;
import welnenix.com.tw.golfacestore.api.response.SearchUserInfoInternal;
import welnenix.com.tw.golfacestore.api.response.SearchUserInfoResponse;
import welnenix.com.tw.golfacestore.custom_view.CountryCodeSpinner;
import welnenix.com.tw.golfacestore.utility.ApiErrorCode;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;

import retrofit2.Call;
import retrofit2.Response;

public class TicketTransferDialog extends DialogFragment {
	private static final String TAG = "TicketTransferDialog";

	private String orderNumber;

	/**
	 * Steps of the flow; SEARCH and SEARCHING only change the search controls, while the rest swap
	 * visible panels, and setState leaves untouched any panel a state does not name.
	 */
	private enum TransferState {
		SEARCH,
		SEARCHING,
		FOUND,
		NOT_FOUND,
		TRANSFER_SUCCESS,
		TRANSFER_FAIL,
	}

	/**
	 * Fired from onDismiss when the dialog closes while the success card is visible.
	 */
	public interface TransferDoneListener {
		void onTransferred();
	}

	private LinearLayout searchPanel;
	private TextView hintText;
	private CountryCodeSpinner countryCodeSpinner;
	private LinearLayout phonePanel;
	private EditText phoneInput;
	private EditText emailInput;
	private TextView switchModeText;
	private ActionProcessButton searchButton;

	private LinearLayout resultPanel;
	private ImageView recipientImage;
	private TextView recipientNameText;
	private TextView recipientAccountText;
	private Button transferButton;
	private CheckBox termsCheckBox;

	private LinearLayout notFoundPanel;
	private Button shareButton;

	private LinearLayout resultContainer;

	private RelativeLayout successPanel;
	private LinearLayout failPanel;
	private ImageView doneImage;
	private TextView doneNameText;
	private ImageView receiverImage;
	private TextView receiverNameText;
	private TextView errorText;

	private String transferUsername;
	private String transferImageUrl;
	private String shareUrl;

	private TransferDoneListener listener;
	/**
	 * One listener serves every button so onClick can dispatch on view id; setState removes and
	 * restores it on the switch-mode text to lock the mode during a search.
	 */
	private final View.OnClickListener clickListener = (view) -> this.onClick(view);

	public void setTransferListener(TransferDoneListener listener) {
		this.listener = listener;
	}

	/**
	 * The order number travels in the arguments bundle, which onCreate reads on first creation.
	 */
	public static TicketTransferDialog newInstance(String orderNumber) {
		TicketTransferDialog dialog = new TicketTransferDialog();
		Bundle arg = new Bundle();
		arg.putString("ARG_ORDER_NUMBER", orderNumber);
		dialog.setArguments(arg);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no frame the inflated layout supplies all the visible chrome.
		int style = DialogFragment.STYLE_NO_FRAME;
		int theme = android.R.style.Theme_Holo_Light_Dialog_MinWidth;
		setStyle(style, theme);

		// On recreation the saved bundle replaces the arguments and also restores the recipient
		// found earlier; shareUrl always comes from the request below.
		if(savedInstanceState == null) {
			orderNumber = getArguments().getString("ARG_ORDER_NUMBER");
		}else {
			orderNumber = savedInstanceState.getString("ARG_ORDER_NUMBER");
			transferUsername = savedInstanceState.getString("SAVED_TRANSFER_USERNAME");
			transferImageUrl = savedInstanceState.getString("SAVED_TRANSFER_IMAGE_URL");
		}

		// get user session
		String userSession = WelnenixUtility.getUserSession(getActivity());

		// fetch coupon event info to build the share link
		ApiService.Companion
				.create(userSession)
				.getCouponEventInfo(TypeSpRequestBody.FACTORY.build("LONGTERM", "REFER"))
				.enqueue(new ApiCallback() {
					// A server error leaves shareUrl null, so the share button then just closes
					// the dialog.
					@Override
					public void onServerError() {
					}

					@Override
					public void onFailure(Call call, Throwable t) {
						// The isAdded checks drop results that arrive after the fragment is
						// detached, when getActivity would return null.
						if(!isAdded()) return;

						Toast.makeText(getActivity(), R.string.msg_get_user_info_failed, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponseSuccess(Call call, Response response) {
						if(!isAdded()) return;

						CouponEventSPResponse response_ = (CouponEventSPResponse) response.body();
						// A missing body or payload leaves shareUrl null, with the same effect as
						// a server error.
						if(response_ == null) return;

						if(response_.getResponse() == null) return;

						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
						String referCode = preferences.getString("Parse_Refer_Code", "");
						// The link is the server's base link with the stored refer code appended,
						// or the base alone if no code is stored; base L and code C give LC.
						shareUrl = response_.getResponse().getShareWebLink() + referCode;
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_ticket_transfer_dialog, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys match those read back in onCreate for the order number, username and image URL.
		outState.putString("ARG_ORDER_NUMBER", orderNumber);
		outState.putString("SAVED_TRANSFER_USERNAME", transferUsername);
		outState.putString("SAVED_SHARE_URL", shareUrl);
		outState.putString("SAVED_TRANSFER_IMAGE_URL", transferImageUrl);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		searchPanel = (LinearLayout) view.findViewById(R.id.search_panel);
		hintText = (TextView) view.findViewById(R.id.hint_text);
		countryCodeSpinner = (CountryCodeSpinner) view.findViewById(R.id.country_code_spinner);
		phonePanel = (LinearLayout) view.findViewById(R.id.phone_panel);
		phoneInput = (EditText) view.findViewById(R.id.phone_input);
		emailInput = (EditText) view.findViewById(R.id.email_input);
		switchModeText = (TextView) view.findViewById(R.id.switch_mode_text);
		// The initial label names phone search, matching what the switch handler sets whenever the
		// phone panel is shown.
		switchModeText.setText(String.format(getString(R.string.search_recipient_by), getString(R.string.formatCellPhone)));
		searchButton = (ActionProcessButton) view.findViewById(R.id.search_button);
		searchButton.setMode(ActionProcessButton.Mode.ENDLESS);
		searchButton.setColorScheme(ContextCompat.getColor(getActivity(), R.color.normalProgress),
									   ContextCompat.getColor(getActivity(), R.color.completeProgress),
									   ContextCompat.getColor(getActivity(), R.color.errorProgress),
									   ContextCompat.getColor(getActivity(), R.color.actionProgressBackground));
		// show keyboard
		phoneInput.postDelayed(() -> {
			// The keyboard is requested 50 ms later instead of immediately, and always for the
			// phone field.
			showKeyboard();
		}, 50);

		searchButton.setOnClickListener(clickListener);
		switchModeText.setOnClickListener(clickListener);

		resultPanel = (LinearLayout) view.findViewById(R.id.result_panel);
		recipientImage = (ImageView) view.findViewById(R.id.recipient_image);
		recipientNameText = (TextView) view.findViewById(R.id.recipient_name);
		recipientAccountText = (TextView) view.findViewById(R.id.recipient_account);
		transferButton = (Button) view.findViewById(R.id.transfer_button);
		((TextView) view.findViewById(R.id.re_search_button)).setOnClickListener(clickListener);
		transferButton.setOnClickListener(clickListener);

		// set service agreement
		String link = getString(R.string.ticket_purchase_policy);
		// The clickable part is only the policy name inside the formatted sentence; indexOf finds
		// its first occurrence, so a 20-character name at index 10 spans 10 to 30, and a name
		// missing from the sentence gives -1, which setSpan rejects.
		final String text = String.format(getString(R.string.confirm_terms), link);
		int linkStart = text.indexOf(link);
		int linkEnd = linkStart + link.length();

		SpannableString span = new SpannableString(text);
		span.setSpan(new URLSpan("https://tickets.shop.example/pages/info/refund"),
							  linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The URL span makes the name tappable, and the colour span paints the same range in the
		// primary button colour.
		span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.buttonPrimary)),
								  linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		termsCheckBox = (CheckBox) view.findViewById(R.id.confirm_terms);
		termsCheckBox.setText(span);
		// The URL span reacts to taps only with a link movement method set on the checkbox.
		termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

		notFoundPanel = (LinearLayout) view.findViewById(R.id.not_found_panel);
		shareButton = (Button) view.findViewById(R.id.share_button);
		shareButton.setOnClickListener(clickListener);

		resultContainer = (LinearLayout) view.findViewById(R.id.result_container);
		successPanel = (RelativeLayout) view.findViewById(R.id.success_panel);
		failPanel = (LinearLayout) view.findViewById(R.id.fail_panel);
		doneImage = (ImageView) view.findViewById(R.id.done_image);
		doneNameText = (TextView) view.findViewById(R.id.done_name);
		receiverImage = (ImageView) view.findViewById(R.id.receiver_image);
		receiverNameText = (TextView) view.findViewById(R.id.receiver_name);
		errorText = (TextView) view.findViewById(R.id.error_text);
		view.findViewById(R.id.close_button).setOnClickListener(clickListener);
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		// Success is read from the panel's visibility, so the listener fires only when the dialog
		// closes from the success card, not at earlier steps.
		if(listener != null && successPanel.getVisibility() == View.VISIBLE) {
			listener.onTransferred();
		}

		// Guarded because the fragment may already be detached from its activity when dismissal
		// runs.
		if(getActivity() != null && getActivity().getApplication() != null)
			MixpanelUtility.trackAction(getActivity().getApplication(), "Close Give Away Ticket Dialog");
		super.onDismiss(dialog);
	}

	/**
	 * Each case changes only the views it names, so visibility set by an earlier state carries
	 * over.
	 */
	private void setState(TransferState state) {
		switch(state) {
			case SEARCH:
				searchPanel.setVisibility(View.VISIBLE);
				resultPanel.setVisibility(View.GONE);

				// Progress 0 gives the button its idle look; SEARCHING sets 1, which, with the
				// endless mode set in onViewCreated, shows the running indicator.
				searchButton.setProgress(0);
				searchButton.setText(R.string.next);
				searchButton.setEnabled(true);
				switchModeText.setOnClickListener(clickListener);
				phoneInput.setEnabled(true);
				emailInput.setEnabled(true);
				break;
			case SEARCHING:
				searchButton.setProgress(1);
				searchButton.setText(R.string.search_account);
				searchButton.setEnabled(false);
				// Removing the switch listener and disabling both inputs freezes the query while
				// the request runs; SEARCH restores all three.
				switchModeText.setOnClickListener(null);
				phoneInput.setEnabled(false);
				emailInput.setEnabled(false);
				break;
			case FOUND:
				searchPanel.setVisibility(View.GONE);
				resultPanel.setVisibility(View.VISIBLE);
				break;
			case NOT_FOUND:
				// Only the search panel is hidden here; the not-found panel's share and close
				// buttons are the way out.
				searchPanel.setVisibility(View.GONE);
				notFoundPanel.setVisibility(View.VISIBLE);
				break;

			case TRANSFER_SUCCESS: {
				resultPanel.setVisibility(View.GONE);
				resultContainer.setVisibility(View.VISIBLE);
				successPanel.setVisibility(View.VISIBLE);

				// The sender card uses the stored own name and photo; a stored image that is null
				// or the literal text "null" falls back to the placeholder icon.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				String realName = preferences.getString("Parse_Real_Name", "");
				Log.v(TAG, "name = " + realName);
				String userImage = preferences.getString("Parse_User_Image", null);
				Log.v(TAG, "imageUrl = " + userImage);
				doneNameText.setText(realName);
				if(userImage != null && !userImage.equals("null")) {
					Glide.with(getActivity())
									  .load(userImage)
									  .apply(ImageOptions.forUserImage())
									  .into(doneImage);
				}else {
					Glide.with(getActivity())
									  .load(R.drawable.ic_person)
									  .apply(new ImageOptions().forPlaceholder())
									  .into(doneImage);
				}

				// The receiver name is copied from the recipient card, so it shows what the last
				// successful search displayed.
				receiverNameText.setText(recipientNameText.getText());
				Log.v(TAG, "mTransferUserImageUrl = " + transferImageUrl);
				if(transferImageUrl != null && !transferImageUrl.equals("null")) {
					Glide.with(getActivity())
									  .load(transferImageUrl)
									  .apply(ImageOptions.forUserImage())
									  .into(receiverImage);
				}else {
					Glide.with(getActivity())
									  .load(R.drawable.ic_person)
									  .apply(new ImageOptions().forPlaceholder())
									  .into(receiverImage);
				}
			} break;
			case TRANSFER_FAIL:
				// errorText is filled by the transfer callback before it switches to this state.
				resultPanel.setVisibility(View.GONE);
				resultContainer.setVisibility(View.VISIBLE);
				failPanel.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Reads whichever input is visible and validates it; a phone number is combined with the
	 * selected country code into account-name form first. If both inputs were visible, the email
	 * check runs last and its value is used. username stays null only when neither is visible, and
	 * then nothing is sent.
	 */
	private void search() {
		String username = null;

		// checking is valid phone number
		if(phonePanel.getVisibility() == View.VISIBLE) {
			String phone = phoneInput.getText().toString();
			username = WelnenixUtility.getParseUserName(countryCodeSpinner.getSelectedCountryNameCode(), phone);
			if(!WelnenixUtility.isValidPhoneNumber(username)) {
				Toast.makeText(getActivity(), R.string.msg_invalid_phone_number, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// checking is valid email address
		if(emailInput.getVisibility() == View.VISIBLE) {
			username = emailInput.getText().toString();
			if(!WelnenixUtility.isValidEmail(username)) {
				Toast.makeText(getActivity(), R.string.msg_invalid_email, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Log.v(TAG, "username = " + username);
		if(username == null) return;

		// Switching state before the request disables the button, so a second tap cannot start a
		// parallel search.
		setState(TransferState.SEARCHING);
		MixpanelUtility.trackActionWithData(getActivity().getApplication(), "Click to Search Recipient Account", "account", username);

		// get user session
		String userSession = WelnenixUtility.getUserSession(getActivity());

		// call searchUserInfo API
		ApiService.Companion
				.create(userSession)
				.searchUserInfo(UsernameRequests.FACTORY.build(username))
				.enqueue(searchCallback);
	}

	/**
	 * Every failure path returns to SEARCH with the inputs re-enabled for a retry; status 603 is
	 * checked before the payload and leads to the not-found panel instead.
	 */
	private final ApiCallback searchCallback = new ApiCallback() {
		@Override
		public void onServerError() {
			if(!isAdded()) return;

			setState(TransferState.SEARCH);
		}

		@Override
		public void onFailure(Call call, Throwable t) {
			if(!isAdded()) return;

			setState(TransferState.SEARCH);
		}

		@Override
		public void onResponseSuccess(Call call, Response response) {
			if(!isAdded()) return;

			SearchUserInfoResponse response_ = (SearchUserInfoResponse) response.body();
			if(response_ == null) {
				setState(TransferState.SEARCH);
				return;
			}

			String statusCode = response_.getStatusCode();
			if(statusCode != null && statusCode.equals("603")) {
				// show result page
				MixpanelUtility.trackAction(getActivity().getApplication(), "Failed to Search Recipient Account");
				setState(TransferState.NOT_FOUND);
				return;
			}

			SearchUserInfoInternal response_internal = response_.getResponse();
			if(response_internal == null) {
				setState(TransferState.SEARCH);
				return;
			}

			setState(TransferState.FOUND);
			// Kept in a field because TRANSFER_SUCCESS reloads it for the receiver card and
			// onSaveInstanceState saves it.
			transferImageUrl = response_internal.getUserImage();
			if(transferImageUrl != null && !transferImageUrl.equals("null")) {
				Glide.with(getActivity())
								  .load(transferImageUrl)
								  .apply(ImageOptions.forUserImage())
								  .into(recipientImage);
			}else {
				Glide.with(getActivity())
								  .load(R.drawable.ic_person)
								  .apply(new ImageOptions().forPlaceholder())
								  .into(recipientImage);
			}

			String name = response_internal.getName();
			Log.v(TAG, "name = " + name);
			recipientNameText.setText(name);
			String btnText = String.format(getString(R.string.transfer_ticket_to), name);
			transferButton.setText(btnText);

			// The username sent by submitTransfer comes from the server response, not from the
			// typed text; it is shown in brackets, so u becomes "(u)".
			transferUsername = response_internal.getUsername();
			StringBuffer sb = new StringBuffer("(").append(transferUsername).append(")");
			recipientAccountText.setText(sb);
		}
	};

	private void onClick(View v) {
		Log.v(TAG, "onClick");
		switch (v.getId()) {
			case R.id.search_button:
				search();
				break;

			case R.id.share_button: {
				if(shareUrl != null) {
					MixpanelUtility.trackAction(getActivity().getApplication(), "Share Refer Code Clicked");
					WelnenixUtility.shareAction(getActivity(), shareButton.getText().toString(), shareUrl);
				}
				// The dialog closes whether or not a share link was fetched.
				dismiss();
			} break;

			case R.id.re_search_button:
				MixpanelUtility.trackAction(getActivity().getApplication(), "Clicked to Re-Search Recipient Account");
				// clear username
				phoneInput.setText("");
				emailInput.setText("");

				// SEARCH hides the result panel and re-enables the cleared inputs;
				// transferUsername keeps its old value until the next successful search replaces
				// it.
				setState(TransferState.SEARCH);
				break;

			case R.id.transfer_button: {
				// check is accept terms of service
				if(!termsCheckBox.isChecked()) {
					Toast.makeText(getActivity(), R.string.msg_accept_terms, Toast.LENGTH_SHORT).show();
					return;
				}

				// check is valid transfer username and order number
				if(transferUsername == null || transferUsername.trim().isEmpty() ||
						orderNumber == null || orderNumber.trim().isEmpty()) {
					Toast.makeText(getActivity(), R.string.msg_ticket_transfer_error, Toast.LENGTH_SHORT).show();
					return;
				}

				// The shared loading dialog covers the screen until a transfer callback dismisses
				// it; the check avoids a second show while one is tracked.
				if(!LoadingDialog.isShowing()) {
					LoadingDialog.showLoading(getActivity().getSupportFragmentManager(), getString(R.string.msg_transferring));
				}
				submitTransfer();
			} break;
			case R.id.switch_mode_text: {
				// Toggles between email and phone mode and sets the hint and label for the newly
				// shown mode; search reads whichever input is now visible.
				if(emailInput.getVisibility() == View.VISIBLE) {
					emailInput.setVisibility(View.GONE);
					phonePanel.setVisibility(View.VISIBLE);
					hintText.setText(R.string.search_recipient_hint_phone);
					switchModeText.setText(
							String.format(getString(R.string.search_recipient_by),
												   getString(R.string.formatCellPhone)));
				}else {
					emailInput.setVisibility(View.VISIBLE);
					phonePanel.setVisibility(View.GONE);
					hintText.setText(R.string.search_recipient_hint_email);
					switchModeText.setText(
							String.format(getString(R.string.search_recipient_by),
									              getString(R.string.formatEmail)));
				}
			} break;

			case R.id.close_button:
				dismiss();
				break;
		}
	}

	private void showKeyboard() {
		WelnenixUtility.showSoftKeyboard(getActivity(), phoneInput);
	}

	/**
	 * Reached only after onClick's terms and non-empty checks. Every callback dismisses the
	 * loading dialog first; a server error, a failure or a null body leaves the result panel on
	 * screen so the transfer can be tried again.
	 */
	private void submitTransfer() {
		MixpanelUtility.trackOrderTransfer(getActivity().getApplication(), orderNumber, transferUsername);

		// get user session
		String userSession = WelnenixUtility.getUserSession(getActivity());

		ApiService.Companion
				.create(userSession)
				.orderTransfer(OrderTransferRequest.Companion.toRequestBody(orderNumber, transferUsername))
				.enqueue(new ApiCallback() {
					@Override
					public void onServerError() {
						if(!isAdded()) return;

						LoadingDialog.dismissLoading();
					}

					@Override
					public void onFailure(Call call, Throwable t) {
						if(!isAdded()) return;

						LoadingDialog.dismissLoading();
					}

					@Override
					public void onResponseSuccess(Call call, Response response) {
						if(!isAdded()) return;

						LoadingDialog.dismissLoading();

						OrderTransferResponse response_ = (OrderTransferResponse) response.body();
						if(response_ == null) return;

						String statusCode = response_.getStatusCode();
						// Only status 923 is treated as a failure; any other code, including a
						// missing one, shows the success card.
						if(statusCode != null && statusCode.equals("923")) {
							// The message shown on the fail card is looked up for that code.
							String msg = ApiErrorCode.getErrorMsg(getActivity(), "923");
							errorText.setText(msg);

							setState(TransferState.TRANSFER_FAIL);
						}else {
							// Mixpanel
							MixpanelUtility.trackAction(getActivity().getApplication(), "Give Away Ticket Successfully");

							setState(TransferState.TRANSFER_SUCCESS);
						}
					}
				});
	}
}
