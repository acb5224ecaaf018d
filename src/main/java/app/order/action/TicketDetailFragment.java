/*
 * Shows one ticket order: name, course, tee-off time, purchased products, add-ons, event and
 * discount rows, price, order number and up to four player slots. newInstance packs a mode flag
 * and the order into arguments, onCreate reads them back (or reads the saved state after
 * recreation), and onViewCreated then builds the toolbar and views. In result mode the fragment
 * fills in the order details, sets the activity result to RESULT_OK, and offers a player-list
 * editor whose returned names replace the shown ones; otherwise it shows the ticket section
 * without filling details and its button pops the back stack.
 */
package app.order.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.Addon;
import welnenix.com.tw.golfacestore.api.data_class.EventInfo;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.data_class.Product;
import welnenix.com.tw.golfacestore.ui.player_list.EditPlayerListActivity;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.io.Serializable;
import java.util.ArrayList;

public class TicketDetailFragment extends Fragment {

    private static final String TAG = "TicketDetailFragment";


    /**
     * Set in onCreate and possibly left null, in which case fillOrderDetails does nothing and the
     * editor is started with an empty order number and no player count.
     */
    private OrderInfo orderInfo;
    /**
     * Four fixed player slots; setPlayerHints makes slots 2 to 4 visible according to the guest
     * number, and showPlayerNames fills them in order.
     */
    private TextView playerNameView1;
    private TextView playerNameView2;
    private TextView playerNameView3;
    private TextView playerNameView4;

    /**
     * Chooses the toolbar title, which layout section and button text appear, what the main button
     * does and whether order details are filled.
     */
    private boolean isResultMode;


    private final View.OnClickListener clickListener = v -> onButtonClick(v);

    public TicketDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Slot 1 gets the contact name as its hint and each further visible slot gets the contact name
     * plus a fixed suffix. Example: guest number 3 shows slots 2 and 3 and leaves slot 4 as the
     * layout has it; a number above 4 still shows only four slots.
     */
    private void setPlayerHints(OrderInfo orderInfo) {

        int playerCount = orderInfo.getPurchaseInfo().getGuestNumber();
        String orderContactName = orderInfo.getOrderContactName();

        playerNameView1.setHint(orderContactName);

        if (playerCount > 1) {
            playerNameView2.setVisibility(View.VISIBLE);
            playerNameView2.setHint(orderContactName + "的朋友");
        }

        if (playerCount > 2) {
            playerNameView3.setVisibility(View.VISIBLE);
            playerNameView3.setHint(orderContactName + "的朋友");
        }

        if (playerCount > 3) {
            playerNameView4.setVisibility(View.VISIBLE);
            playerNameView4.setHint(orderContactName + "的朋友");
        }
    }


    /**
     * Appends one order_detail_row per entry to detail_list in a fixed order: products, add-ons
     * with quantity above zero, the event, then the discount. Its only caller is setupViews, so
     * rows are added once per created view.
     */
    private void fillOrderDetails(View rootView) {

        if (orderInfo == null)
            return;


        String ticketName = orderInfo.getTicketName();
        TextView ticketNameView = rootView.findViewById(R.id.detail_ticket_name);
        ticketNameView.setText(ticketName);

        String courseName = orderInfo.getCourseName();
        TextView courseNameView = rootView.findViewById(R.id.detail_course_name);
        courseNameView.setText(courseName);

        // Date, weekday and time are combined into one display string by the utility formatter.
        String teeOffDate = WelnenixUtility.timeFormat(orderInfo.getTeeOffDate(), orderInfo.getTeeOffWeekday(), orderInfo.getTeeOffTime());

        TextView teeOffDateView = rootView.findViewById(R.id.detail_tee_off_date);
        teeOffDateView.setText(teeOffDate);



        // fill in purchase item

        LinearLayout detailList = rootView.findViewById(R.id.detail_list);

        ArrayList<Product> productList = orderInfo.getPurchaseInfo().getProductList();
        if (productList != null) {
            String productSpecId = orderInfo.getPurchaseInfo().getSelectedSpec();
            for (Product product : productList) {
                View itemRow = LayoutInflater.from(getActivity()).inflate(R.layout.order_detail_row, null);
                TextView itemTextView = itemRow.findViewById(R.id.item_text);

                StringBuffer purchaseItemName;
                // The product whose spec id equals the order's selected spec is shown under the
                // spec name in black; every other product shows its own name in the row's default
                // color.
                if (productSpecId.equals(product.getSpecId())) {
                    purchaseItemName = new StringBuffer(orderInfo.getPurchaseInfo().getSpecName());
                    itemTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.welnenix_black));
                    itemTextView.setTextSize(16);
                } else {
                    purchaseItemName = new StringBuffer(product.getName());
                }

                itemTextView.setText(purchaseItemName);
                itemTextView.setTextSize(16);
                detailList.addView(itemRow);
            }
        }

        // add-ons

        ArrayList<Addon> addonList = orderInfo.getPurchaseInfo().getAddonList();
        if (addonList != null) {
            for (int i = 0; i < addonList.size(); i++) {
                Addon addon = addonList.get(i);
                // Zero-quantity add-ons get no row. Example: an add-on with quantity 2 shows its
                // name followed by the addon_quantity format filled with "2", in the secondary
                // text color with the arrow tinted to match.
                if (addon.getQuantity() > 0) {
                    View addonRow = LayoutInflater.from(getActivity()).inflate(R.layout.order_detail_row, null);
                    TextView addonTextView = addonRow.findViewById(R.id.item_text);
                    String addonInfo = addon.getName() + String.format(getString(R.string.addon_quantity), Integer.toString(addon.getQuantity()));

                    addonTextView.setText(addonInfo);
                    int color = ContextCompat.getColor(getActivity(), R.color.list_secondary_text);
                    addonTextView.setTextColor(color);
                    addonTextView.setTextSize(16);

                    ImageView arrowView = addonRow.findViewById(R.id.arrow);
                    WelnenixUtility.setImageColorFilter(arrowView, color);
                    detailList.addView(addonRow);
                }
            }

        }

        // event item if existing
        EventInfo eventInfo = orderInfo.getPurchaseInfo().getEventInfo();
        // The event row uses the price color for both its text and its arrow tint.
        if (eventInfo != null) {
            View itemRow = LayoutInflater.from(getActivity()).inflate(R.layout.order_detail_row, null);
            TextView itemTextView = itemRow.findViewById(R.id.item_text);

            itemTextView.setText(eventInfo.getName());
            itemTextView.setTextSize(16);

            int eventColor = ContextCompat.getColor(getActivity(), R.color.welnenix_price);
            itemTextView.setTextColor(eventColor);

            ImageView arrowView = itemRow.findViewById(R.id.arrow);
            WelnenixUtility.setImageColorFilter(arrowView, eventColor);
            detailList.addView(itemRow);

        }

        // discount item if existing

        EventInfo discountInfo = orderInfo.getPurchaseInfo().getDiscountInfo();
        if (discountInfo != null) {
            View itemRow = LayoutInflater.from(getActivity()).inflate(R.layout.order_detail_row, null);
            TextView itemTextView = itemRow.findViewById(R.id.item_text);

            // The discount row is the discount label followed directly by the discount's name.
            StringBuffer discountName = new StringBuffer(getString(R.string.discount));
            discountName.append(discountInfo.getName());

            Log.v(TAG, "discountName = " + discountName);

            itemTextView.setText(discountName);
            itemTextView.setTextSize(16);

            int discountColor = ContextCompat.getColor(getActivity(), R.color.welnenix_price);
            itemTextView.setTextColor(discountColor);

            ImageView arrowView = itemRow.findViewById(R.id.arrow);
            WelnenixUtility.setImageColorFilter(arrowView, discountColor);
            detailList.addView(itemRow);

        }


        // package price
        int price = 0;
        // The order price is trimmed and parsed as a whole number; any failure, including a
        // missing price, is logged and leaves price at 0, so the view shows a formatted zero.
        // Example: " 2500 " becomes 2500.
        try {
            price = Integer.parseInt(orderInfo.getOrderPrice().trim());

        } catch (Exception e) {
            e.printStackTrace();
        }

        String packagePrice = String.format(getString(R.string.s_price), WelnenixUtility.getLocaleCurrencyFormat(price));
        TextView priceView = rootView.findViewById(R.id.detail_price);
        priceView.setText(packagePrice);

        // order number
        String orderNumberStr = String.format(getString(R.string.order_number), orderInfo.getOrderNumber());
        TextView orderNumberView = rootView.findViewById(R.id.detail_order_number);
        orderNumberView.setText(orderNumberStr);

        // Hints are set before names so that slots with a known player show the name while the
        // rest keep their hint.
        setPlayerHints(orderInfo);
        showPlayerNames(orderInfo.getPlayerList());

    }

    /**
     * Clears the toolbar's own title and writes to the custom toolbar_title view instead; a layout
     * without a toolbar is skipped.
     */
    private void setupToolbar(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);

        if (toolbar == null)
            return;

        toolbar.setTitle("");
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        if (isResultMode) {
            toolbarTitle.setText(R.string.order_detail);
        } else {
            toolbarTitle.setText(R.string.ticket_detail);
        }
    }

    private void setupViews(View rootView) {

        AppCompatButton makeNewButton = rootView.findViewById(R.id.button);
        makeNewButton.setOnClickListener(clickListener);

        playerNameView1 = rootView.findViewById(R.id.player1_name);
        playerNameView2 = rootView.findViewById(R.id.player2_name);
        playerNameView3 = rootView.findViewById(R.id.player3_name);
        playerNameView4 = rootView.findViewById(R.id.player4_name);

        TextView editPlayerList = rootView.findViewById(R.id.edit_player_list_button);

        // Result mode marks the activity result as RESULT_OK as soon as the view is built, so the
        // success result stands however the user later leaves.
        if (isResultMode) {
            editPlayerList.setVisibility(View.VISIBLE);
            editPlayerList.setOnClickListener(clickListener);

            fillOrderDetails(rootView);
            getActivity().setResult(Activity.RESULT_OK);
            makeNewButton.setText(R.string.go_to_booking);
        } else {
            // hide
            editPlayerList.setVisibility(View.GONE);

            // Ticket mode hides the result_detail section and shows ticket_detail instead.
            LinearLayout callStoreLayout = rootView.findViewById(R.id.result_detail);
            LinearLayout ticketInfoLayout = rootView.findViewById(R.id.ticket_detail);

            callStoreLayout.setVisibility(View.GONE);
            ticketInfoLayout.setVisibility(View.VISIBLE);

            makeNewButton.setText(R.string.show_passbook);
        }
    }



    private void onButtonClick(View view) {
        int id = view.getId();
        switch (id) {

            case R.id.button:
                // In result mode the main button closes the whole activity with a slide-down exit;
                // in ticket mode it only pops this fragment off the back stack.
                if (isResultMode) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.hold, R.anim.slide_down);
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;

            case R.id.edit_player_list_button:
                Log.v(TAG, "editPlayerListButton onclick!");

                Intent editPlayerListIntent = new Intent(getActivity(), EditPlayerListActivity.class);

                // order number
                String orderNumber = "";
                if (orderInfo != null) {
                    orderNumber = orderInfo.getOrderNumber();
                }

                // player list
                ArrayList<String> playerList = new ArrayList<>();
                // All four slot texts are sent, empty ones included, so the list always has four
                // entries in slot order, with the guest number added when an order is present.
                String playerName1 = playerNameView1.getText().toString();
                String playerName2 = playerNameView2.getText().toString();
                String playerName3 = playerNameView3.getText().toString();
                String playerName4 = playerNameView4.getText().toString();

                playerList.add(playerName1);
                playerList.add(playerName2);
                playerList.add(playerName3);
                playerList.add(playerName4);

                editPlayerListIntent.putExtra("ARG_ACTION_FROM", "Purchase Record");
                editPlayerListIntent.putExtra("ARG_PLAYER_LIST", playerList);
                editPlayerListIntent.putExtra("ARG_ORDER_NUMBER", orderNumber);

                if (orderInfo != null) {
                    int playerCount = orderInfo.getPurchaseInfo().getGuestNumber();
                    editPlayerListIntent.putExtra("ARG_PLAYER_COUNT", playerCount);
                }

                // The reply to request code 34524 is handled in onActivityResult, which replaces
                // the shown names.
                startActivityForResult(editPlayerListIntent, 34524);
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.hold);
                break;


        }
    }

    /**
     * These argument keys must match the ones read back in onCreate and written in onSaveInstanceState.
     */
    public static TicketDetailFragment newInstance(boolean isResultMode, OrderInfo orderInfo) {
        TicketDetailFragment fragment = new TicketDetailFragment();
        Bundle args = new Bundle();
        args.putBoolean("ARG_RESULT", isResultMode);
        args.putSerializable("ARG_TICKET_RECORD", orderInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets all four slots to empty text and their unfilled icons, so slots missing from a
     * shorter returned list do not keep earlier names.
     */
    private void clearPlayerViews() {

        playerNameView1.setText("");
        playerNameView2.setText("");
        playerNameView3.setText("");
        playerNameView4.setText("");

        Drawable prefixDrawable1 = ContextCompat.getDrawable(getActivity(), R.drawable.icon_account_20x20_g_person_rot45);
        playerNameView1.setCompoundDrawablesWithIntrinsicBounds(prefixDrawable1, null, null, null);

        Drawable prefixDrawable2 = ContextCompat.getDrawable(getActivity(), R.drawable.welnenix_icon_account_20x20_w_person);
        playerNameView2.setCompoundDrawablesWithIntrinsicBounds(prefixDrawable2, null, null, null);

        Drawable prefixDrawable3 = ContextCompat.getDrawable(getActivity(), R.drawable.welnenix_icon_account_20x20_g_person);
        playerNameView3.setCompoundDrawablesWithIntrinsicBounds(prefixDrawable3, null, null, null);

        Drawable prefixDrawable4 = ContextCompat.getDrawable(getActivity(), R.drawable.welnenix_icon_account_20x20_r_person);
        playerNameView4.setCompoundDrawablesWithIntrinsicBounds(prefixDrawable4, null, null, null);

    }



    /**
     * Fills slots in list order and gives each filled slot its filled icon; entries beyond the
     * fourth are ignored and a null list leaves the slots unchanged. Example: a two-name list
     * fills slots 1 and 2 only.
     */
    private void showPlayerNames(ArrayList<String> playerList) {

        if (playerList == null)
            return;

        int count = playerList.size();

        Log.v(TAG, "size = " + count);

        String playerName1;
        String playerName2;
        String playerName3;
        String playerName4;

        if (count > 0) {
            playerName1 = playerList.get(0);
            playerNameView1.setText(playerName1);

            Drawable prefixDrawable1 = ContextCompat.getDrawable(getActivity(), R.drawable.icon_account_20x20_b_person_rot45);
            playerNameView1.setCompoundDrawablesWithIntrinsicBounds(prefixDrawable1, null, null, null);
        }

        if (count > 1) {
            playerName2 = playerList.get(1);
            playerNameView2.setText(playerName2);

            Drawable prefixDrawable2 = ContextCompat.getDrawable(getActivity(), R.drawable.icon_account_20x20_b_person);
            playerNameView2.setCompoundDrawablesWithIntrinsicBounds(prefixDrawable2, null, null, null);
        }

        if (count > 2) {
            playerName3 = playerList.get(2);
            playerNameView3.setText(playerName3);

            Drawable prefixDrawable3 = ContextCompat.getDrawable(getActivity(), R.drawable.icon_account_20x20_y_person);
            playerNameView3.setCompoundDrawablesWithIntrinsicBounds(prefixDrawable3, null, null, null);
        }

        if (count > 3) {
            playerName4 = playerList.get(3);
            playerNameView4.setText(playerName4);

            Drawable prefixDrawable4 = ContextCompat.getDrawable(getActivity(), R.drawable.icon_account_20x20_n_person);
            playerNameView4.setCompoundDrawablesWithIntrinsicBounds(prefixDrawable4, null, null, null);
        }

    }

    /**
     * On first creation the mode and order come from the arguments, and after recreation they come
     * from the state saved in onSaveInstanceState. orderInfo stays null if neither holds an order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Serializable serializable;
        if (savedInstanceState == null) {
            isResultMode = getArguments().getBoolean("ARG_RESULT");
            serializable = getArguments().getSerializable("ARG_TICKET_RECORD");
        } else {
            isResultMode = savedInstanceState.getBoolean("ARG_RESULT");
            serializable = savedInstanceState.getSerializable("ARG_TICKET_RECORD");
        }

        if (serializable != null) {
            orderInfo = (OrderInfo) serializable;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ticket_detail, container, false);
    }



    /**
     * Saves the same keys that onCreate reads back after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("ARG_RESULT", isResultMode);
        outState.putSerializable("ARG_TICKET_RECORD", orderInfo);
    }

    public boolean isResultMode() {
        return isResultMode;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        setupViews(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to request code 34524 that carries data is used. If the reply
        // lacks ARG_PLAYER_LIST, the slots are still cleared and then stay empty, since
        // showPlayerNames returns early on null.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 34524) {
                if (data != null) {

                    ArrayList<String> nameList = data.getStringArrayListExtra("ARG_PLAYER_LIST");
                    clearPlayerViews();
                    showPlayerNames(nameList);

                }
            }
        }

    }


}
