/*
 * Shows the result of a payment from a single boolean, which sets the toolbar title, icon, hint
 * text and button label. newInstance fixes the flag, and it is kept across recreation. onCreate
 * restores the flag before onViewCreated binds the toolbar and content, so the binders read the
 * final value. The one button closes the host activity with RESULT_OK on success, or pops the back
 * stack on failure to return to the previous screen.
 */
package app.order.action;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import welnenix.com.tw.golfacestore.R;

public class ResultFragment extends Fragment {
    /**
     * Created in the constructor and attached to the submit button each time bindContent runs.
     */
    private final View.OnClickListener clickListener;
    private boolean success;

    public ResultFragment() {
        clickListener = view -> onResultButtonClick(view);
    }

    /**
     * The layout may have no toolbar, and then nothing is set. The toolbar's own title is blanked
     * so that the custom textview_title carries the result text.
     */
    private void bindToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            TextView titleText = toolbar.findViewById(R.id.textview_title);
            if (success) {
                titleText.setText(R.string.m_paySuccess);
            } else {
                titleText.setText(R.string.m_payFail);
            }
        }
    }

    private void bindContent(View view) {
        ImageView resultIcon = view.findViewById(R.id.imageview_icon);
        AppCompatButton submitButton = view.findViewById(R.id.button_submit);
        submitButton.setOnClickListener(clickListener);
        if (success) {
            resultIcon.setImageResource(R.drawable.icon_success);
            TextView resultHint = view.findViewById(R.id.textview_tip);
            resultHint.setText(R.string.m_paySuccessHint);
            submitButton.setText(R.string.m_backToCart);
        } else {
            resultIcon.setImageResource(R.drawable.icon_fail);
            TextView resultHint = view.findViewById(R.id.textview_tip);
            resultHint.setText(R.string.m_payFailHint);
            submitButton.setText(R.string.m_tryAgain);
        }
    }

    /**
     * On success, setResult comes before finish so the caller receives RESULT_OK, and
     * overridePendingTransition after finish sets the closing animation. On failure only the back
     * stack is popped and the activity stays open.
     */
    private void onResultButtonClick(View view) {
        if (success) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.g_sl_bottom_to_away, R.anim.g_sl_away_to_bottom);
            return;
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Create the fragment through this factory. onCreate reads getArguments() on a fresh start,
     * and a fragment built with the bare constructor has no arguments bundle.
     */
    public static ResultFragment newInstance(boolean success) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putBoolean("ARG_RESULT", success);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the arguments. After recreation the saved state wins, which onSaveInstanceState
        // writes under the same key.
        if (savedInstanceState == null) {
            success = getArguments().getBoolean("ARG_RESULT");
        } else {
            success = savedInstanceState.getBoolean("ARG_RESULT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_payresult, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Must use the same key as newInstance and onCreate. If the keys differ, a restored fragment
        // reads false and shows the failure screen.
        outState.putBoolean("ARG_RESULT", success);
    }

    public boolean getSuccess() {
        return success;
    }

    /**
     * Binding happens here, after inflation, because both binders look up views inside the
     * inflated layout and read success, which onCreate has already set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindToolbar(view);
        bindContent(view);
    }
}
