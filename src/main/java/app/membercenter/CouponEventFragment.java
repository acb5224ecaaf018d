/*
 * Lists coupon events and lets the user claim a gift from one. onViewCreated wires the toolbar,
 * stores widget references through bindViews, then sends a DURATION query whose success callback
 * inflates one item_coupon_event row per event into eventContainer. A claimable row's button gets
 * the event id as its tag and a listener that leads to triggerGiftEvent2. That request's response
 * finds the button again by its tag, updates or disables it, and opens a message dialog. The
 * widget fields set by bindViews are the state both request paths share.
 */
package app.membercenter;

import api.request.IdRequests;
import api.request.TypeRequestBody;

import api.callback.ApiCallback;

import app.booking.LoadingDialog;
import app.booking.TextLoadingIndicator;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import com.wang.avi.AVLoadingIndicatorView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.MainActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.CouponEventInfo;
import welnenix.com.tw.golfacestore.api.response.CouponEventGeneralResponse;
import welnenix.com.tw.golfacestore.api.response.TriggerGiftEventResponse;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;

import java.util.ArrayList;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Shows the coupon events fetched in onViewCreated, one inflated row per event, and triggers an event's gift
 * by its id.
 */
public class CouponEventFragment extends Fragment {
    private static final String TAG = CouponEventFragment.class.getName();
    private LinearLayout eventContainer, emptyStateLayout;
    private AVLoadingIndicatorView loadingIndicator;
    private NestedScrollView scrollView;

    /**
     * Stores arg under the key ARG in the arguments bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static CouponEventFragment newInstance(String arg) {
        CouponEventFragment fragment = new CouponEventFragment();
        Bundle args = new Bundle();
        args.putString("ARG", arg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the unattached layout; the fragment manager adds it to container.
        return inflater.inflate(R.layout.fragment_coupon_event, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logged in onCreate, not per created view, so a view rebuilt for the same instance from
        // the back stack does not log again.
        MixpanelUtility.trackAction(getActivity().getApplication(), "Refer Code Page Viewed");

        // This requires getActivity() to be a MainActivity, or the cast throws.
        ((MainActivity) getActivity()).changeBadgeTab(2, 0);
    }

    /**
     * The callbacks here and in triggerGiftEvent2 dereference the fields set by bindViews, so those
     * must be set before any response arrives.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar(view);
        bindViews(view);

        FragmentActivity context = getActivity();
        // A fresh ApiService is built from the session stored for this activity and used for this
        // one request.
        String userSession = WelnenixUtility.getUserSession(context);

        ApiService api = ApiService.Companion.create(userSession);

        // The factory result is cast to TypeRequestBody and carries the DURATION type.
        TypeRequestBody typeRequestBody =
                (TypeRequestBody) TypeRequestBody.FACTORY.build("DURATION");

        // Runs for each created view, so a recreated view fetches its list again.
        api.getCouponEventInfo(typeRequestBody).enqueue(new ApiCallback<CouponEventGeneralResponse>() {
            // Opens the event's link through WelnenixUtility in the current activity.
            private void openLink(String link, View view) {
                WelnenixUtility.openWebsite(getActivity(), link);
            }

            // Records the claimed event by name before sending the claim by id to
            // triggerGiftEvent2.
            private void acquireCoupon(
                    CouponEventInfo couponEventInfo, View view) {
                MixpanelUtility.trackActionWithData(
                        getActivity().getApplication(), "Click to Acquire Gift Event Coupon",
                        "event_name", couponEventInfo.getName());
                triggerGiftEvent2(couponEventInfo.getId());
            }

            // Every callback returns early when isAdded() is false or its view was replaced, before
            // touching any view. On each outcome that passes this check, the indicator is hidden and
            // the scroll view shown.
            @Override
            public void onUnauthorized() {
                if (isAdded() == false || getView() != view) return;
                loadingIndicator.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                // The activity is checked again before a transaction is begun, since the login
                // prompt needs its fragment manager.
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                // Holds a begun FragmentTransaction despite its name; showLoginPrompt receives
                // that transaction.
                FragmentTransaction fragmentManager = activity.getSupportFragmentManager().beginTransaction();
                ApiService.Companion.showLoginPrompt(fragmentManager);
            }

            @Override
            public void onFailure(Call<CouponEventGeneralResponse> call, Throwable t) {
                if (isAdded() == false || getView() != view) return;
                loadingIndicator.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), R.string.toast_networkError, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onResponseSuccess(Call<CouponEventGeneralResponse> call, Response<CouponEventGeneralResponse> response) {
                if (isAdded() == false || getView() != view) return;
                loadingIndicator.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                CouponEventGeneralResponse couponEventInfoResponse = response.body();
                // A null body returns with the scroll view already shown, no rows added and the
                // empty state untouched.
                if (couponEventInfoResponse == null) {
                    return;
                }
                Log.v(TAG, "couponEventInfoResponse = " + couponEventInfoResponse);

                ArrayList<CouponEventInfo> couponEventInfoList = couponEventInfoResponse.getResponse();
                // Like a null body, a null list leaves the empty state as it was.
                if (couponEventInfoList == null) {
                    Log.e(TAG, "no couponEventInfoList");
                    return;
                }
                // The empty state is shown only when the list has no events.
                emptyStateLayout.setVisibility(couponEventInfoList.isEmpty() ? View.VISIBLE : View.GONE);

                // eventContainer is not cleared first; since stale responses for an older view are
                // dropped above, each view receives rows from one response.
                for (CouponEventInfo couponEventInfo : couponEventInfoList) {
                    // Inflated with no parent, so layout_ attributes on the row's root are dropped
                    // and addView below supplies LinearLayout's default params.
                    View newEventButton =
                            View.inflate(getActivity(), R.layout.item_coupon_event, null);

                    HtmlTextView eventDescriptionView =
                            (HtmlTextView) newEventButton.findViewById(R.id.description_html);
                    String eventDescription = couponEventInfo.getDescription();
                    // A null description leaves the HTML view with whatever text its layout
                    // defines.
                    if (eventDescription != null) {
                        eventDescriptionView.setHtml(eventDescription);
                    }

                    // Find link text view
                    TextView linkView = (TextView) newEventButton.findViewById(R.id.attend_link);
                    // Get link
                    String link = couponEventInfo.getLink();
                    // If it is a valid web url
                    if (WelnenixUtility.isValidWebUrl(link)) {
                        // Show link and bind listener
                        linkView.setVisibility(View.VISIBLE);
                        linkView.setOnClickListener(
                                v -> openLink(link, v));
                    } else {
                        // Links that isValidWebUrl rejects hide the link view, so only rows with
                        // an accepted URL can open one.
                        linkView.setVisibility(View.GONE);
                    }

                    TextView eventNameView =
                            (TextView) newEventButton.findViewById(R.id.name_text);
                    eventNameView.setVisibility(View.VISIBLE);
                    eventNameView.setText(couponEventInfo.getName());

                    ImageView eventThumbnailView =
                            (ImageView) newEventButton.findViewById(R.id.attend_thumbnail);
                    // Glide ties the load to the activity, so pending loads stop when the activity
                    // is destroyed.
                    com.bumptech.glide.Glide.with(getActivity())
                            .load(couponEventInfo.getThumbnail())
                            .into(eventThumbnailView);

                    boolean availableAttend = couponEventInfo.getAvailableAttend();
                    AppCompatButton eventStateButton =
                            (AppCompatButton) newEventButton.findViewById(R.id.attend_button);
                    eventStateButton.setText(couponEventInfo.getButtonShow());

                    // Only claimable events get a click listener and a tag equal to their id;
                    // triggerGiftEvent2's response looks buttons up by that tag, so an unclaimable
                    // row's button is never found there.
                    if (availableAttend) {
                        eventStateButton.setOnClickListener(
                                v -> acquireCoupon(couponEventInfo, v));
                        eventStateButton.setTag(couponEventInfo.getId());
                    } else {
                        WelnenixUtility.setButtonDisable(getActivity(), eventStateButton);
                    }

                    //show container
                    View container = newEventButton.findViewById(R.id.divider_top);
                    // Unlike the coupon list adapter, every row here shows its top divider, the
                    // first included.
                    container.setVisibility(View.VISIBLE);

                    // Index 0 puts each new row above the earlier ones, so events show in reverse
                    // response order: a response of A, B, C displays C, B, A.
                    eventContainer.addView(newEventButton, 0);
                }
            }
        });
    }

    /**
     * Shows the shared loading dialog only if one is not already up, so repeated taps do not stack
     * dialogs. Each callback that passes isAdded dismisses it. Unlike the list request, these
     * callbacks check only isAdded, not which view is current.
     */
    private void triggerGiftEvent2(String giftEventId) {
        if (!LoadingDialog.isShowing()) {
            LoadingDialog.showLoading(getActivity().getSupportFragmentManager());
        }
        WelnenixUtility.hideSoftKeyboard(getActivity());
        FragmentActivity context = getActivity();
        String userSession = WelnenixUtility.getUserSession(context);

        ApiService api = ApiService.Companion.create(userSession);
        // IdRequests.FACTORY wraps the event id into the request body.
        RequestBody giftEventIdRequest = IdRequests.FACTORY.build(giftEventId);
        api.triggerGiftEvent(giftEventIdRequest).enqueue(new ApiCallback<TriggerGiftEventResponse>() {
            @Override
            public void onUnauthorized() {
                if (isAdded() == false) return;
                LoadingDialog.dismissLoading();
                loadingIndicator.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                FragmentActivity activity = getActivity();
                if (activity == null) return;

                FragmentTransaction fragmentManager = activity.getSupportFragmentManager().beginTransaction();
                ApiService.Companion.showLoginPrompt(fragmentManager);
            }

            @Override
            public void onFailure(Call<TriggerGiftEventResponse> call, Throwable t) {
                if (isAdded() == false) return;
                LoadingDialog.dismissLoading();
                loadingIndicator.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), R.string.toast_networkError, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponseSuccess(Call<TriggerGiftEventResponse> call, Response<TriggerGiftEventResponse> response) {
                if (isAdded() == false) return;
                LoadingDialog.dismissLoading();
                TriggerGiftEventResponse triggerGiftEventResponse = response.body();
                // A null body ends here with the dialog already dismissed and the button
                // untouched.
                if (triggerGiftEventResponse == null) return;

                CouponEventInfo result = triggerGiftEventResponse.getResponse();

                // This id comes from the response and shadows the parameter, so the button updated
                // is the one tagged with the server's id. findViewWithTag compares tags with
                // equals, so an equal string matches.
                String giftEventId = result.getId();
                AppCompatButton giftEventButton =
                        eventContainer.findViewWithTag(giftEventId);
                if (giftEventButton != null) {
                    String buttonShow = result.getButtonShow();
                    giftEventButton.setText(buttonShow);

                    // A button that stays claimable keeps its listener and can be tapped again;
                    // one that is no longer claimable is disabled.
                    if (!result.getAvailableAttend()) {
                        WelnenixUtility.setButtonDisable(getActivity(), giftEventButton);
                    }
                }

                String eventName = result.getName();
                String finishMessage = result.getFinishMessage();
                // The dialog opens even when no button with a matching tag was found.
                showMessageDialog(eventName, finishMessage);
            }
        });
    }

    /**
     * Inflated with no parent because the dialog hosts the view; title and description are set as
     * plain text, unlike the HTML description in the rows.
     */
    private void showMessageDialog(String title, String description) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_coupon_event_message, null);

        TextView titleText = (TextView) dialogView.findViewById(R.id.custom_dialog_title);
        titleText.setText(title);

        TextView descriptionText = (TextView) dialogView.findViewById(R.id.event_dialog_description);
        descriptionText.setText(description);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        // AlertDialog dismisses itself when a button is clicked, so the no-op handler is enough to
        // close it.
        builder.setPositiveButton(R.string.ok, (di, i) -> onDialogButtonClick(di, i));
        builder.show();
    }

    private static void onDialogButtonClick(DialogInterface di, int i) {
        // Do nothing.
    }

    private void setupToolbar(View parentView) {
        Toolbar toolbar = (Toolbar) parentView.findViewById(R.id.toolbar);
        // The navigation button pops the back stack through onNavigationClick.
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.title_coupon_event);
    }

    private void bindViews(View parentView) {
        eventContainer = (LinearLayout) parentView.findViewById(R.id.coupon_event_container);
        loadingIndicator = (AVLoadingIndicatorView) parentView.findViewById(
                R.id.loading_indicator);
        // Replaces the indicator's animation with a TextLoadingIndicator built for this activity.
        loadingIndicator.setIndicator(new TextLoadingIndicator(getActivity()));
        scrollView = (NestedScrollView) parentView.findViewById(R.id.scroll_view);
        emptyStateLayout = (LinearLayout) parentView.findViewById(R.id.no_data_layout);
    }

    private void onNavigationClick(View view) {
        // popBackStack is queued and runs asynchronously, not before this method returns.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
