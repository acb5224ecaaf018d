/*
 * Shows the policy menu: a toolbar with an up arrow and three rows, each opening a WebPageFragment
 * through the hosting MainActivity. onViewCreated sets the toolbar as the action bar, binds one
 * shared listener to the rows, and opts into options-menu callbacks. That opt-in lets the up arrow
 * reach onOptionsItemSelected, which pops the back stack.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.MainActivity;

public class PolicyFragment extends Fragment {
    /** The View On click listener. */
    private final View.OnClickListener clickListener = v -> onClick(v);
    /**
     * Instantiates a new Policy fragment.
     */
    public PolicyFragment() {
    }
    /**
     * New instance.
     * 新建此Fragment
     * @param arg the arguments
     * @return the policy fragment
     */
    public static  PolicyFragment newInstance(String arg) {
        PolicyFragment fragment = new PolicyFragment();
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
        View view = inflater.inflate(R.layout.fragment_policy, container, false);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in setupToolbar. Popping the back stack
        // returns to the screen that pushed this one, and the event still goes to super, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        bindClickListeners(view);
        // Without this call the fragment never receives onOptionsItemSelected, and the up arrow
        // would not pop the back stack.
        setHasOptionsMenu(true);
    }
    /**
     * 初始化標題列
     * Set up toolbar.
     *
     * @param view the view
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            toolbar.setTitle("");
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                // Enables the up arrow whose press is handled in onOptionsItemSelected.
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.policy_title);
            }
        }
    }

    /**
     * Bind on click listener to all child views.
     *
     * @param view the view
     */
    private void bindClickListeners(View view) {
        // The three rows share one listener and onClick tells them apart by view id.
        view.findViewById(R.id.layout_terms).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_service).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_privacy).setOnClickListener(clickListener);

    }

    /**
     * Click view
     *  顯示 View 點擊事件
     * @param view 點中的View
     */
    private void onClick(View view) {
        // The variable is final with no initializer, so every switch branch must assign it, and
        // the default branch sets null to mean no navigation.
        final Fragment fragment;
        String tag = "";
        switch (view.getId()) {
            case R.id.layout_terms: // 使用條款
                {
                    String title  = getString(R.string.policy_title_1); // 使用條款
                    // Each tag serves as the page key for WebPageFragment and as the tag passed to
                    // showFragmentWithAnimation: "terms", "service" or "privacy".
                    tag = "terms";
                    fragment = WebPageFragment.newInstance(title, tag);
                }
                break;
            case R.id.layout_service: // 隱私權政策
                {
                    // This row uses the policy_title string, the same one shown in this screen's
                    // toolbar.
                    String title  = getString(R.string.policy_title); // 隱私權政策
                    tag = "service";
                    fragment = WebPageFragment.newInstance(title, tag);
                }
                break;
            case R.id.layout_privacy: // 個人資料法
                {
                    String title  = getString(R.string.policy_title_2); // 個人資料法
                    tag = "privacy";
                    fragment = WebPageFragment.newInstance(title, tag);
                }
                break;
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
