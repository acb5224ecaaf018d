/*
 * Shows the stored refer code at once and then asks the server for the long-term REFER coupon
 * event, filling in its name, HTML description and share link when the reply arrives. The share
 * button stays disabled until a link is known, and share then sends the link with the code
 * appended as plain text through the system chooser. Replies go through ApiCallback: an expired
 * session opens the login prompt, maintenance clears the stack, and other failures or no reply
 * show a network toast.
 */
package app.membercenter;

import api.callback.ApiCallback;
import api.request.TypeSpRequestBody;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.CouponEventInfo;
import welnenix.com.tw.golfacestore.api.response.CouponEventSPResponse;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The referral page: the user's refer code and the refer event, with a button that shares the
 * event's share link with the code appended.
 */
public class ReferFragment extends Fragment {
    private TextView eventNameView;
    private HtmlTextView descriptionView;
    private Button shareButton;
    /**
     * Null until a reply carries a share link; the button that calls share is enabled only in the
     * same step that sets it.
     */
    private String shareUrl;

    public static ReferFragment newInstance(String arg) {
        ReferFragment fragment = new ReferFragment();
        Bundle args = new Bundle();
        args.putString("ARG", arg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.title_refer);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read from the default shared preferences, an empty string when not stored; that value is
        // both shown and appended to the link.
        String referCode = preferences.getString("Parse_Refer_Code", "");
        TextView referCodeView = view.findViewById(R.id.refer_code);
        referCodeView.setText(referCode);

        eventNameView = view.findViewById(R.id.refer_event_name);
        descriptionView = view.findViewById(R.id.refer_description);
        shareButton = view.findViewById(R.id.refer_share_button);
        shareButton.setOnClickListener(v -> share());
        // Enabled once the share link has come.
        shareButton.setEnabled(false);

        // The code is passed in so the reply handler appends the same value that is shown.
        loadReferEvent(referCode);
    }

    private void loadReferEvent(final String referCode) {
        ApiService.Companion.create(WelnenixUtility.getUserSession(getActivity()))
                .getCouponEventInfo(TypeSpRequestBody.FACTORY.build("LONGTERM", "REFER"))
                .enqueue(new ApiCallback<CouponEventSPResponse>() {
                    @Override
                    public void onUnauthorized() {
                        // Checks getActivity instead of isAdded, since only the activity's
                        // fragment manager is needed.
                        FragmentActivity activity = getActivity();
                        if (activity == null) return;
                        ApiService.Companion.showLoginPrompt(activity.getSupportFragmentManager().beginTransaction());
                    }

                    @Override
                    public void onMaintain() {
                        if (!isAdded()) return;
                        // On maintenance the activity's fragment transaction is handed to
                        // clearStack.
                        ApiService.Companion.clearStack(getActivity().getSupportFragmentManager().beginTransaction());
                    }

                    @Override
                    public void onServerError() {
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), R.string.toast_networkError, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<CouponEventSPResponse> call, Throwable t) {
                        // A call with no reply counts as a server error: a network toast.
                        onServerError();
                    }

                    @Override
                    public void onResponseSuccess(Call<CouponEventSPResponse> call, Response<CouponEventSPResponse> response) {
                        if (!isAdded()) return;
                        CouponEventSPResponse body = response.body();
                        // A reply with no body or no event changes nothing: the name stays blank
                        // and sharing stays off.
                        if (body == null || body.getResponse() == null) {
                            return;
                        }
                        CouponEventInfo event = body.getResponse();
                        eventNameView.setText(event.getName());
                        // A null description leaves the view as laid out; otherwise it is rendered
                        // as HTML.
                        if (event.getDescription() != null) {
                            descriptionView.setHtml(event.getDescription());
                        }
                        if (event.getShareWebLink() != null) {
                            // The code is joined straight onto the link with no separator, so a
                            // code ABC12 simply ends up as the last characters of the shared link.
                            shareUrl = event.getShareWebLink() + referCode;
                            shareButton.setEnabled(true);
                        }
                    }
                });
    }

    private void share() {
        // ACTION_SEND with text/plain lets any app that takes shared text receive the link;
        // createChooser shows the app picker each time.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        startActivity(Intent.createChooser(intent, getString(R.string.refer_share)));
    }
}
