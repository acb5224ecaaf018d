/*
 * Builds the "more" menu screen: onViewCreated makes the fragment's toolbar the activity's action
 * bar, attaches one shared click listener to six menu rows, and fills in the app version label.
 * Clicks go through onClick, which starts another activity, opens a contact dialog, or builds a
 * fragment and asks the hosting MainActivity to show it with slide animations and a back-stack
 * entry. Most rows send a named analytics event before they navigate. Toolbar setup casts the host
 * to AppCompatActivity and fragment navigation casts it to MainActivity, with no checks.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.MainActivity;
import welnenix.com.tw.golfacestore.ui.more.NewsListActivity;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;

public class MoreFragment extends Fragment {
    /** The constant LOG_TAG. */
    private static final String LOG_TAG = "MoreFragment";
    /** The View On click listener. */
    private final View.OnClickListener clickListener = v -> onClick(v);
    /**
     * Instantiates a new More fragment.
     */
    public MoreFragment() {
    }
    /**
     * New instance.
     * 新建此Fragment
     * @param arg the arguments
     * @return the more fragment
     */
    public static MoreFragment newInstance(String arg) {
        // The factory puts arguments in a Bundle through setArguments so they survive fragment
        // recreation, which constructor parameters would not.
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        args.putString("ARG", arg);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both steps run on every view creation, including when the fragment comes back from the
        // back stack, because each needs views from the freshly inflated layout.
        setupToolbar(view);
        bindClickListeners(view);
    }
    /**
     * 初始化標題列
     * Set up toolbar.
     *
     * @param view the view
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // If the layout has no toolbar, the activity's action bar is left untouched.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            // The toolbar's own title is blanked, and the visible title comes from the action bar
            // installed just above, using the menu_more string resource.
            toolbar.setTitle("");
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.menu_more);
            }
        }
    }

    /**
     * Bind on click listener to all child views.
     *
     * @param view the view
     */
    private void bindClickListeners(View view) {
        // All six rows share one listener and onClick tells them apart by view id, so a new row
        // needs both a binding here and a case there.
        view.findViewById(R.id.layout_news).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_purchase).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_faq).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_contact).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_policy).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_thanks).setOnClickListener(clickListener);
        TextView versionView = view.findViewById(R.id.version);
        // The label is "V " followed by whatever WelnenixUtility.getAppVersionNumber returns for
        // the host activity.
        versionView.setText("V " + WelnenixUtility.getAppVersionNumber(getActivity()));
    }

    /**
     * Click view
     *  顯示 View 點擊事件
     * @param view 點中的View
     */
    private void onClick(View view) {
        Log.v(LOG_TAG, "OnClickListener");
        // The variable is final with no initializer, so Java's definite-assignment rule makes
        // every switch branch set it, default included. Branches that navigate some other way set
        // it to null.
        final Fragment fragment;
        // Stays empty for branches that build no web page. For web pages it serves both as the
        // page key passed to WebPageFragment and as the tag handed to showFragmentWithAnimation.
        String tag = "";
        switch (view.getId()) {
            case R.id.layout_news: // 消息
                {
                    // News opens a separate activity instead of a fragment. The pending transition
                    // is overridden right after startActivity so the new screen slides in from the
                    // right.
                    startActivity(new Intent(getActivity(), NewsListActivity.class));
                    getActivity().overridePendingTransition(
                            R.anim.subactivity_slide_right_in, R.anim.subactivity_slide_left_out);
                    fragment = null;
                }
                break;
            case R.id.layout_purchase: // 如何購買
                {
                    // The analytics event goes out before navigation, under a fixed event name for
                    // each row.
                    MixpanelUtility.trackAction(
                            getActivity().getApplication(),
                            "Purchase Process Page Viewed");
                    String title  = getString(R.string.menu_more_purchase); // 如何購買
                    tag = "orderMethodMobile";
                    // The same tag value selects the page WebPageFragment shows; for example, "qa"
                    // for the FAQ row.
                    fragment = WebPageFragment.newInstance(title, tag);
                }
                break;
            case R.id.layout_faq: // 常見問題
                {
                    MixpanelUtility.trackAction(
                            getActivity().getApplication(),
                            "FAQ Page Viewed");
                    String title  = getString(R.string.menu_more_faq);  // 常見問題
                    tag = "qa";
                    fragment = WebPageFragment.newInstance(title, tag);
                }
                break;
            case R.id.layout_contact: // 與我們聯繫
                MixpanelUtility.trackAction(
                        getActivity().getApplication(),
                        "Contact Us Clicked");
                // Contact shows a dialog over this screen, so no fragment is pushed.
                WelnenixUtility.openContactDialog(getActivity(), null);
                fragment = null;
                break;
            case R.id.layout_policy: // 服務條款
                MixpanelUtility.trackAction(
                        getActivity().getApplication(),
                        "Service Condition Page Viewed");
                fragment = PolicyFragment.newInstance("");
                // Native pages are tagged with their class name instead of a page key.
                tag = PolicyFragment.class.getName();
                break;
            case R.id.layout_thanks: // 感谢頁面
                MixpanelUtility.trackAction(
                        getActivity().getApplication(),
                        "Acknowledgment Page Viewed");
                fragment = ThanksFragment.newInstance("");
                tag = ThanksFragment.class.getName();
                break;
            // Any other id leads to no navigation.
            default:
                fragment = null;
                break;
        }
        // 顯示另一個頁面
        if (fragment != null) {
            ((MainActivity) getActivity()).showFragmentWithAnimation(fragment,
                    R.animator.push_right_in, R.animator.push_right_out,
                    R.animator.pop_left_in, R.animator.pop_left_out,
                    tag, "back_stack");
        }
    }
}
