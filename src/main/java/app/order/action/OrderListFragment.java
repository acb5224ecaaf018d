/*
 * Shows the signed-in user's ticket orders in two swipeable pages, available tickets and all
 * purchase records, kept in step with a two-tab bar, and routes each order-row action to a dialog,
 * a detail screen or another activity. The inner pager adapter builds one OrderListView per page,
 * tags it with its position and gives it the shared row listener; refreshPage later finds a page
 * by that tag to reload it. Tab selection, a finished ticket transfer and any launched activity
 * returning RESULT_OK all trigger reloads. A view model scoped to the host activity supplies
 * ticket ids that open an order's record screen, while onResume swaps the pager for a login prompt
 * when the user is signed out.
 */
package app.order.action;

import app.booking.OrderListView;
import app.booking.RefundDialogFragment;
import app.booking.TicketTransferDialog;
import app.login.LoginFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.activity.MainActivity;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.ui.member_center.SettingsActivity;
import welnenix.com.tw.golfacestore.ui.player_list.EditPlayerListActivity;
import welnenix.com.tw.golfacestore.ui.purchase_record.TicketActionActivity;
import welnenix.com.tw.golfacestore.ui.purchase_step.TicketConfirmActivity;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OrderListFragment extends Fragment {

    private static final String TAG = "OrderListFragment";
    /**
     * Holds the last instance built by createInstance only weakly, so repeated calls reuse one
     * fragment while something else still references it, and a fresh one is built once it has been
     * collected.
     */
    private static WeakReference cachedInstance;

    /**
     * Obtained with the host activity as scope in onActivityCreated, so other screens in the same
     * activity share its ticket id and visible flag with this fragment.
     */
    private TicketViewModel2 viewModel;


    /**
     * Login prompt shown in place of the pager when the user is signed out; its login button is
     * wired in onResume and unwired in onDestroyView.
     */
    private View emptyView;

    private ViewPager viewPager;


    /**
     * Keeps the pager on the chosen tab and reloads that page on every selection; tab 0 is tracked
     * as the available-orders page and any other index as the all-orders page.
     */
    private final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            Log.v(TAG, "position = " + position);
            viewPager.setCurrentItem(position);

            // Reloading on each selection means a tab switch shows current data rather than what
            // the page loaded when it was first built.
            refreshPage(position);

            if (position == 0) {
                MixpanelUtility.trackAction(getActivity().getApplication(), "Switch To Available Order Page");
            } else {
                MixpanelUtility.trackAction(getActivity().getApplication(), "Switch To All Order Page");
            }
        }
    };

    /**
     * Pushes an OrderRecordFragment for the order onto the back stack with slide animations; a
     * null order does nothing, and the cast requires the host activity to be a MainActivity.
     */
    private void openTicketDetail(OrderInfo orderInfo) {

        if (orderInfo == null)
            return;

        OrderRecordFragment orderRecordFragment = OrderRecordFragment.newInstanceFromRecord(orderInfo);

        ((MainActivity) getActivity()).showFragmentWithAnimation(
                orderRecordFragment,
                R.animator.enter_from_right,
                R.animator.exit_to_left,
                R.animator.enter_from_left,
                R.animator.exit_to_right,
                OrderRecordFragment.class.getName(),
                "back_stack");
    }

    private final View.OnClickListener clickListener = v ->
            openLoginSettings(v);

    /**
     * Receives the row actions of both pages, because the adapter hands this same listener to
     * every OrderListView it creates.
     */
    private final OrderListView.OrderActionListener itemActionListener = new OrderListView.OrderActionListener() {
        @Override
        public void onDetailClick(OrderInfo orderInfo) {
            MixpanelUtility.trackTicketOrderAction(getActivity().getApplication(), "Clicked to Change Date", orderInfo);
            // Date change, guest-number change and refund all go through openTicketAction and
            // differ only in the action string passed to TicketActionActivity.
            openTicketAction(orderInfo, "changeTimeConfirm");
        }

        @Override
        public void onCancelClick(OrderInfo orderInfo) {
            MixpanelUtility.trackAction(getActivity().getApplication(), "Click to Check Refund Rule Detail");
            // The refund rules dialog is shown through the activity's fragment manager under the
            // tag "dialog".
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            RefundDialogFragment dialogFragment = RefundDialogFragment.newInstance(orderInfo);
            dialogFragment.show(fragmentTransaction, "dialog");
        }

        @Override
        public void onEditClick(OrderInfo orderInfo) {
            MixpanelUtility.trackTicketOrderAction(getActivity().getApplication(), "Click to Change Guest Number", orderInfo);
            openTicketAction(orderInfo, "changePlayerConfirm");
        }

        @Override
        public void onSubmitChanges(String orderNumber, int playerCount, ArrayList playerList) {
            // Opens the player-list editor with the same extras and request code 34524 that
            // TicketDetailFragment uses; here any RESULT_OK reply simply reloads the pages through
            // onActivityResult.
            Log.v(TAG, "onClickedEditPlayerList orderNumber = " + orderNumber);

            Intent editPlayerListIntent = new Intent(getActivity(), EditPlayerListActivity.class);
            editPlayerListIntent.putExtra("ARG_ACTION_FROM", "Purchase Record");
            editPlayerListIntent.putExtra("ARG_ORDER_NUMBER", orderNumber);
            editPlayerListIntent.putExtra("ARG_PLAYER_LIST", playerList);
            editPlayerListIntent.putExtra("ARG_PLAYER_COUNT", playerCount);

            // Started on the fragment rather than the activity so the reply is delivered to this
            // fragment's onActivityResult.
            OrderListFragment.this.startActivityForResult(editPlayerListIntent, 34524);
            getActivity().overridePendingTransition(R.anim.slide_up, R.anim.hold);
        }

        @Override
        public void onRefundClick(OrderInfo orderInfo) {
            MixpanelUtility.trackTicketOrderAction(getActivity().getApplication(), "Click to Refund", orderInfo);
            openTicketAction(orderInfo, "refundConfirm");

        }

        @Override
        public void onSwipeOpened(int position, OrderInfo orderInfo) {
            Log.v(TAG, "position = " + position);
            MixpanelUtility.trackTicketOrderRecordAction(getActivity().getApplication(), "Ticket Order Record Clicked", orderInfo);
            openTicketDetail(orderInfo);
        }

        @Override
        public void onCheckInClick(OrderInfo orderInfo) {
            // The transfer dialog reports completion to giftListener, which reloads the
            // available-tickets page.
            MixpanelUtility.trackTicketOrderAction(getActivity().getApplication(), "Click to Give Away Ticket", orderInfo);

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            TicketTransferDialog dialogFragment = TicketTransferDialog.newInstance(orderInfo.getOrderNumber());
            dialogFragment.setTransferListener(giftListener);
            dialogFragment.show(fragmentTransaction, "dialog");
        }

        @Override
        public void onSwipeClosed(int position, OrderInfo orderInfo) {
            // Starts TicketConfirmActivity at step 2 with the whole order attached as
            // ARG_TICKET_RECORD; a RESULT_OK reply reloads the pages like the other launches.
            Log.v(TAG, "onClickedPayButton: position = " + position);

            Intent payIntent = new Intent(getActivity(), TicketConfirmActivity.class);
            payIntent.putExtra("ARG_CURRENT_STEP", 2);
            payIntent.putExtra("ARG_TICKET_RECORD", orderInfo);
            startActivityForResult(payIntent, 1103);
            getActivity().overridePendingTransition(R.anim.slide_up, R.anim.hold);


        }
    };

    private final TicketTransferDialog.TransferDoneListener giftListener = this::onGiftOrderClicked;

    /**
     * Called by the view model observer with each new ticket id, ignoring null. The dialog is
     * posted 20 ms later on a Handler for the observer's thread, so it runs only after the current
     * observer callback has returned.
     */
    private void scheduleGiftDialog(String ticketId) {

        if (ticketId == null)
            return;

        final Handler handler = new Handler();
        handler.postDelayed(() -> showGiftDialog(ticketId), 20);

    }


    public OrderListFragment() {
        // Required empty public constructor
    }

    /**
     * Returns the cached fragment while it is still alive. entryPoint is stored only when a new
     * instance is made, so a later call with a different value gets the earlier fragment with its
     * original argument.
     */
    public static Fragment createInstance(String entryPoint) {
        if (cachedInstance == null || cachedInstance.get() == null) {
            Log.v(TAG, "createInstance");
            Fragment fragment = new OrderListFragment();
            Bundle arg = new Bundle();
            arg.putString("ARG", entryPoint);
            fragment.setArguments(arg);
            cachedInstance = new WeakReference(fragment);
        }
        return (Fragment) cachedInstance.get();
    }

    private void setupToolbar(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ticket_record);
    }

    /**
     * Tab titles must keep the same order as the adapter's titles, because a tab's index is used
     * directly as the pager page index and as that page's view tag.
     */
    private void setupTabs(View rootView) {

        OrderPagerAdapter adapter = new OrderPagerAdapter();
        viewPager = rootView.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
        String[] tabTitles = {getString(R.string.available_tickets), getString(R.string.all_purchasing_record)};

        for (String tabTitle : tabTitles) {
            TabLayout.Tab tab = tabLayout.newTab().setText(tabTitle);
            tabLayout.addTab(tab);
        }

        tabLayout.addOnTabSelectedListener(tabListener);

        // Page swipes update the selected tab, so the tab bar and the pager stay in step whichever
        // one the user moves.
        TabLayout.TabLayoutOnPageChangeListener tabLayoutPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(tabLayoutPageChangeListener);

        // empty view

        emptyView = rootView.findViewById(R.id.empty_content);

    }

    /**
     * Opens the record for ticketId only while the view model's visible flag is true, then clears
     * the flag so the same id does not open it again; a null flag counts as off. A detached
     * fragment with no activity skips the navigation but still clears the flag.
     */
    private void showGiftDialog(String ticketId) {
        Boolean isOn = viewModel.getVisible().getValue();
        if (isOn != null && isOn) {
            OrderRecordFragment giftFragment = OrderRecordFragment.newInstanceFromOrderNumber(ticketId);
            WelnenixStoreActivity activity = (WelnenixStoreActivity) getActivity();
            if (activity != null) {
                activity.showFragmentWithAnimation(
                        giftFragment,
                        R.animator.enter_from_right,
                        R.animator.exit_to_left,
                        R.animator.enter_from_left,
                        R.animator.exit_to_right,
                        OrderRecordFragment.class.getName(),
                        "back_stack");
            }

            viewModel.setVisible(false);
        }

    }

    /**
     * Sends a signed-out user to SettingsActivity showing LoginFragment; for a signed-in user the
     * click does nothing.
     */
    private void openLoginSettings(View view) {

        if (!WelnenixUtility.isLoginWelnenix(getActivity())) {

            Intent switchIntent = new Intent(getActivity(), SettingsActivity.class);
            switchIntent.putExtra("ARG_FRAGMENT_NAME", LoginFragment.class.getName());
            switchIntent.putExtra("ARG_ACTION_FROM", 1);
            startActivity(switchIntent);
            getActivity().overridePendingTransition(R.anim.slide_up, R.anim.hold);
        }
    }

    /**
     * Reloads only page 0, the available-tickets page, once a ticket transfer finishes.
     */
    private void onGiftOrderClicked() {
        Log.v(TAG, "giftOrderListener");
        refreshPage(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_order_record, container, false);
    }

    /**
     * Releases the listeners, adapter and view references tied to the destroyed view hierarchy;
     * this matters because the fragment object can outlive its view and be handed out again by
     * createInstance.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
            viewPager.setAdapter(null);
            viewPager = null;
        }

        emptyView.findViewById(R.id.login_button).setOnClickListener(null);
        emptyView = null;
    }

    /**
     * Login is rechecked on every resume, so coming back from the login screen swaps the prompt
     * for the pager without rebuilding the view.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (WelnenixUtility.isLoginWelnenix(getActivity())) {
            viewPager.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.findViewById(R.id.login_button).setOnClickListener(clickListener);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        setupTabs(view);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // viewModel must be assigned before observing, because scheduleGiftDialog reaches
        // showGiftDialog, which reads it; the observer uses the activity as its lifecycle owner.
        viewModel = ViewModelProviders.of(getActivity()).get(TicketViewModel2.class);
        viewModel.getTicketId().observe(getActivity(), this::scheduleGiftDialog);

    }

    /**
     * Passes order number, course id and the package sale price to TicketActionActivity; request
     * code 34523 is not checked on return, since any RESULT_OK reloads the pages.
     */
    private void openTicketAction(OrderInfo orderInfo, String action) {
        Intent intent = new Intent(getActivity(), TicketActionActivity.class);
        intent.putExtra("ARG_ACTION", action);
        intent.putExtra("ARG_ORDER_NUMBER", orderInfo.getOrderNumber());
        intent.putExtra("ARG_COURSE_ID", orderInfo.getCourseId());
        intent.putExtra("ARG_ORIGINAL_PRICE", orderInfo.getPurchaseInfo().getSalePackagePrice());

        startActivityForResult(intent, 34523);
        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.hold);
    }

    /**
     * Only OrderListView children are refreshed. A position with no page (found by the position
     * its view is tagged with) gives null and is skipped.
     */
    private void refreshPage(int position) {
        View pageView = viewPager.findViewWithTag(position);
        if (pageView instanceof OrderListView) {
            OrderListView tempView = (OrderListView)pageView;
            tempView.refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any launch returning RESULT_OK reloads pages, whatever its request code. The loop runs
        // from 0 up to the pager's current child count and refreshPage resolves each index by tag;
        // with both pages built this reloads pages 0 and 1.
        if (resultCode == Activity.RESULT_OK) {

            Log.v(TAG, "resultCode == Activity.RESULT_OK");

            int childCount = viewPager.getChildCount();
            for (int i=0; i<childCount; i++) {
                refreshPage(i);
            }
        }

    }

    /**
     * Builds pages on demand: each is a new OrderListView for its position, tagged with that
     * position, and is removed from the container when the pager discards it.
     */
    private class OrderPagerAdapter extends PagerAdapter {

        private final String[] titles;

        OrderPagerAdapter() {
            super();
            titles = new String[]{getString(R.string.available_tickets), getString(R.string.all_purchasing_record)};
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // A page is its own key, because instantiateItem returns the view itself.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.v(TAG, "instantiateItem position = " + position);

            OrderListView orderListView = new OrderListView(getActivity(), position);
            orderListView.setItemActionListener(itemActionListener);
            // The position tag is what refreshPage searches for, so it must match the page index.
            orderListView.setTag(position);

            try {
                container.addView(orderListView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return orderListView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((OrderListView) object);
        }

    }

}
