/*
 * Fills a RecyclerView with order cards from a list that setOrders replaces as a whole.
 * getItemViewType returns 1 for smart-cart orders and 0 for all others, and onCreateViewHolder
 * inflates a different card layout for each type. onBindViewHolder hands every row to bindOrder,
 * which fills images and texts, rebuilds the purchase-detail rows, sets refund text and control
 * states, shows player names and then wires clicks. OrderViewHolder looks up its views once, and
 * every click goes to the single listener from setActionListener, which may be null. Holders are
 * reused, so several bind steps first reset what the previous order left behind.
 */
package orderlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.Addon;
import welnenix.com.tw.golfacestore.api.data_class.EventInfo;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.data_class.Product;
import welnenix.com.tw.golfacestore.api.data_class.PurchaseInfo;
import welnenix.com.tw.golfacestore.custom_view.CurrentOrderProgramView;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.ArrayList;

/**
 * The adapter and its list are raw types, so each element is cast to OrderInfo when it is read; a
 * list holding anything else fails with ClassCastException during binding, not in setOrders.
 */
public class OrderListAdapter extends RecyclerView.Adapter {
    
    private static final String TAG = "OrderListAdapter";
    private final Context context;
    /**
     * Null until setOrders is called; every reader treats null as an empty list.
     */
    private ArrayList orders;
    /**
     * Captured by each holder in bindActions, so rows already bound keep the listener they were
     * given until they are bound again.
     */
    private OrderListAdapter.OrderViewHolder.OrderActionListener actionListener;
    
    public OrderListAdapter(final Context context) {
        this.context = context;
    }
    
    /**
     * Keeps the caller's list object itself, so later edits to that list show up only after
     * another notify call; notifyDataSetChanged here rebinds every visible row.
     */
    public void setOrders( final ArrayList orders ) {
        this.orders = orders;
        notifyDataSetChanged();
    }
    
    /**
     * Triggers no rebind, so visible rows go on using the previous listener until they are bound
     * again.
     */
    public void setActionListener( final OrderViewHolder.OrderActionListener l ) {
        this.actionListener = l;
    }
    
    @Override
    public int getItemCount() {
        if ( orders == null ) {
            return 0;
        }
        return orders.size();
    }
    
    @Override
    public long getItemId( final int position ) {
        return 0;
    }
    
    @Override
    public int getItemViewType( final int position ) {
        if ( orders == null ) {
            return 0;
        }
        final OrderInfo order = (OrderInfo) orders.get( position );
        // The value returned here is the type that onCreateViewHolder receives, so 1 must stay
        // paired with the smart-cart layout check there.
        if ( order.isSmartCart() ) {
            return 1;
        }
        
        return 0;
    }
    
    /**
     * Shows one row per guest up to four, with the contact name as the hint on row 1 and the
     * contact name plus a fixed suffix on rows 2 to 4; real names then replace hints slot by slot.
     * Example: guestNumber 3 with player list ["B", ""] gives row 1 the text "B" and icon 01, rows
     * 2 and 3 visible with only their suffix hints, and row 4 gone.
     */
    private void bindPlayerNames( final OrderListAdapter.OrderViewHolder holder, final OrderInfo order ) {
        final int guestNumber = order.getPurchaseInfo().getGuestNumber();
        final String contact = order.getOrderContactName();
        
        // A recycled holder still shows the names and rows of its last order, so they are cleared first.
        final TextView[] nameViews = { OrderViewHolder.getPlayerName1( holder ), OrderViewHolder.getPlayerName2( holder ),
                                       OrderViewHolder.getPlayerName3( holder ), OrderViewHolder.getPlayerName4( holder ) };
        for ( int i = 0; i < nameViews.length; i++ ) {
            nameViews[i].setText( "" );
            nameViews[i].setVisibility( i == 0 ? View.VISIBLE : View.GONE );
        }
        
        OrderViewHolder.getPlayerName1( holder ).setHint( contact );
        // The thresholds add up, so guestNumber 0 or 1 leaves only row 1 showing and any value
        // above 4 looks the same as 4.
        if ( guestNumber > 1 ) {
            OrderViewHolder.getPlayerName2( holder ).setVisibility( View.VISIBLE );
            OrderViewHolder.getPlayerName2( holder ).setHint( contact + "的朋友" );
        }
        if ( guestNumber > 2 ) {
            OrderViewHolder.getPlayerName3( holder ).setVisibility( View.VISIBLE );
            OrderViewHolder.getPlayerName3( holder ).setHint( contact + "的朋友" );
        }
        if ( guestNumber > 3 ) {
            OrderViewHolder.getPlayerName4( holder ).setVisibility( View.VISIBLE );
            OrderViewHolder.getPlayerName4( holder ).setHint( contact + "的朋友" );
        }
        
        // With no player list the rows keep only their hints.
        final ArrayList<String> names = order.getPlayerList();
        if ( names == null ) {
            return;
        }
        // A null or empty name leaves that slot on its hint, and the numbered icon matches the
        // slot; list entries past the fourth are ignored.
        if ( names.size() > 0 ) {
            final String name = names.get( 0 );
            if ( name != null && !name.isEmpty() ) {
                OrderViewHolder.getPlayerName1( holder ).setText( name );
                final Drawable drawable = androidx.core.content.ContextCompat.getDrawable( context, R.drawable.ic_followee_01 );
                OrderViewHolder.getPlayerName1( holder )
                        .setCompoundDrawablesWithIntrinsicBounds( drawable, null, null, null );
            }
        }
        if ( names.size() > 1 ) {
            final String name = names.get( 1 );
            if ( name != null && !name.isEmpty() ) {
                OrderViewHolder.getPlayerName2( holder ).setText( name );
                final Drawable drawable = androidx.core.content.ContextCompat.getDrawable( context, R.drawable.ic_followee_02 );
                OrderViewHolder.getPlayerName2( holder )
                        .setCompoundDrawablesWithIntrinsicBounds( drawable, null, null, null );
            }
        }
        if ( names.size() > 2 ) {
            final String name = names.get( 2 );
            if ( name != null && !name.isEmpty() ) {
                OrderViewHolder.getPlayerName3( holder ).setText( name );
                final Drawable drawable = androidx.core.content.ContextCompat.getDrawable( context, R.drawable.ic_followee_03 );
                OrderViewHolder.getPlayerName3( holder )
                        .setCompoundDrawablesWithIntrinsicBounds( drawable, null, null, null );
            }
        }
        if ( names.size() > 3 ) {
            final String name = names.get( 3 );
            if ( name != null && !name.isEmpty() ) {
                OrderViewHolder.getPlayerName4( holder ).setText( name );
                final Drawable drawable = androidx.core.content.ContextCompat.getDrawable( context, R.drawable.ic_followee_04 );
                OrderViewHolder.getPlayerName4( holder )
                        .setCompoundDrawablesWithIntrinsicBounds( drawable, null, null, null );
            }
        }
    }
    
    /**
     * Rebuilds the detail rows under the player layout in a fixed order: spec, products, add-ons,
     * event, discount. Each row is a fresh item_spec_view at text size 16, and add-on, event and
     * discount rows also tint their icon in the same color as their text.
     */
    private void fillPurchaseDetails( final LinearLayout playerLayout, final OrderInfo order ) {
        if ( playerLayout == null ) {
            return;
        }
        // Without this clear a recycled holder would add this order's rows after the previous
        // order's rows.
        if ( playerLayout.getChildCount() > 0 ) {
            playerLayout.removeAllViews();
        }
        
        final PurchaseInfo purchaseDetail = order.getPurchaseInfo();
        
        // show Spec
        final String spec = purchaseDetail.getSpecName();
        if ( spec != null ) {
            final View specView = LayoutInflater.from( context ).inflate( R.layout.item_spec_view, null );
            final TextView specText = specView.findViewById( R.id.playerName );
            specText.setText( spec );
            specText.setTextSize( 16 );
            playerLayout.addView( specView );
        }
        
        // Show Products
        final ArrayList<Product> productList = purchaseDetail.getProductList();
        // Only the inner products appear: the first and last entries are skipped. Example: with 4
        // products, indices 1 and 2 are shown; with 2 or fewer, no product row appears.
        for ( int k = 1; k < productList.size() - 1; k++ ) {
            final View productView = LayoutInflater.from( context ).inflate( R.layout.item_spec_view, null );
            final Product product = productList.get( k );
            final TextView playerName = productView.findViewById( R.id.playerName );
            // Row text is the product name followed by " x" and the quantity, for example "name
            // x2".
            playerName.setText( new StringBuffer( product.getName() ).append( " x" ).append( product.getQuantity() ) );
            playerName.setTextSize( 16 );
            playerLayout.addView( productView );
        }
        
        // Show Addon
        final ArrayList<Addon> addonList = purchaseDetail.getAddonList();
        if ( addonList != null ) {
            for ( final Addon addon : addonList ) {
                final View addonView = LayoutInflater.from( context ).inflate( R.layout.item_spec_view, null );
                final TextView playerName = (TextView) addonView.findViewById( R.id.playerName );
                // The quantity goes into the add-on format resource as a string, after the add-on
                // name.
                playerName.setText(
                        addon.getName() + String.format( context.getString( R.string.addon_order_quantity ),
                                                         Integer.toString( addon.getQuantity() ) ) );
                playerName.setTextSize( 16 );
                final int color = androidx.core.content.ContextCompat.getColor( context, R.color.addon_aqua_marine );
                playerName.setTextColor( color );
                final ImageView icon = addonView.findViewById( R.id.player_icon );
                WelnenixUtility.setImageColorFilter( icon, color );
                playerLayout.addView( addonView );
            }
        }
        
        // show event
        final EventInfo eventInfo = purchaseDetail.getEventInfo();
        // The event row uses the event_orange color, which the discount row below reuses.
        if ( eventInfo != null ) {
            final View eventView = LayoutInflater.from( context ).inflate( R.layout.item_spec_view, null );
            final TextView eventText = eventView.findViewById( R.id.playerName );
            eventText.setText( eventInfo.getName() );
            eventText.setTextSize( 16 );
            final int color = androidx.core.content.ContextCompat.getColor( context, R.color.event_orange );
            eventText.setTextColor( color );
    
            final ImageView icon = eventView.findViewById( R.id.player_icon );
            WelnenixUtility.setImageColorFilter( icon, color );
            
            playerLayout.addView( eventView );
        }
        
        // Show Discount
        final EventInfo discount = purchaseDetail.getDiscountInfo();
        if ( discount != null ) {
            // A discount whose toString() is "false" is only logged and adds no row.
            if ( discount.toString().equals( "false" ) ) {
                Log.v( TAG, "get false!" );
            }
            else {
                final View disCountView = LayoutInflater.from( context ).inflate( R.layout.item_spec_view, null );
                final TextView disCountText = disCountView.findViewById( R.id.playerName );
                disCountText.setText( discount.getName() );
                disCountText.setTextSize( 16 );
                final int color = androidx.core.content.ContextCompat.getColor( context, R.color.event_orange );
                disCountText.setTextColor( color );
        
                final ImageView icon = disCountView.findViewById( R.id.player_icon );
                WelnenixUtility.setImageColorFilter( icon, color );
                
                playerLayout.addView( disCountView );
            }
        }
    }
    
    /**
     * Fills one card from the order at the given position and does nothing while no list has been
     * set. Player names are bound near the end and click actions last, so at click time the invite
     * handler reads back this order's names.
     */
    public void bindOrder( final OrderListAdapter.OrderViewHolder holder, final int position ) {
        if ( orders == null ) {
            return;
        }
        final OrderInfo order = (OrderInfo) orders.get( position );
        
        final String image = order.getCourseImage();
        // Loading starts only for a non-null web URL; in any other case no load is started for
        // this image view.
        if ( image != null && WelnenixUtility.isValidWebUrl( image ) ) {
            com.bumptech.glide.Glide.with( context )
                    .load( image )
                    .into( OrderViewHolder.getCourseImage( holder ) );
        }
        
        // The formatted tee-off string is shown here and reused in each of the three refund texts
        // below.
        final String timeFormat = WelnenixUtility.timeFormat( order.getTeeOffDate(),
                                                             order.getTeeOffWeekday(),
                                                             order.getTeeOffTime() );
        // tee off time
        OrderViewHolder.getTeeOffTime( holder ).setText( timeFormat );
        
        // course name
        OrderViewHolder.getCourseName( holder ).setText( order.getCourseName() );
        
        // ticket name
        OrderViewHolder.getTicketName( holder ).setText( order.getTicketName() );
        
        // player and spec
        final LinearLayout layout = OrderViewHolder.getPlayerLayout( holder );
        fillPurchaseDetails( layout, order );
        
        // get purchase date
        final String purchaseDate = order.getPurchaseDate();
        OrderViewHolder.getPurchaseDateView( holder ).setText( String.format( context.getString( R.string.purchase_date ),
                                                                              purchaseDate ) );
        
        // get order price
        final String priceText = String.format( context.getString( R.string.order_price ),
                                                WelnenixUtility.getLocaleCurrencyFormat( Integer.valueOf( order.getOrderPrice() ) ) );
        OrderViewHolder.getOrderPrice( holder ).setText( priceText );
        
        // get order number
        final String orderNumber = order.getOrderNumber();
        OrderViewHolder.getOrderNumber( holder ).setText( String.format( context.getString( R.string.order_number ),
                                                                         orderNumber ) );
        
        // Unlike the course image, the QR link goes to Glide with no URL check.
        final String link = order.getQrcodeLink();
        com.bumptech.glide.Glide.with( context )
                .load( link )
                .into( OrderViewHolder.getQrcodeImage( holder ) );
        
        // show smart cart info
        if ( order.isSmartCart() ) {
            // Only smart-cart orders, which get the smart-cart layout as view type 1, fill this
            // expiry text, using the tee-off date.
            OrderViewHolder.getSmartCartText( holder )
                    .setText( String.format( context.getString( R.string.smart_cart_exp_date ),
                                             order.getTeeOffDate() ) );
        }
        
        // control button
        OrderViewHolder.getRefundText( holder ).setText( "" );
        // Refund text is cleared first, so only refundable, non-transfer orders show any.
        // Refundable transfers and non-refundable orders get lockPartialControls, except
        // non-refundable smart-cart orders whose status equals "CHECKIN", which get
        // lockOrderControls; refundable non-transfers get updateButtonStates instead.
        if ( order.isRefundable() ) {
            if ( order.isTransfer() ) {
                OrderViewHolder.getProgramView( holder ).lockPartialControls();
            }
            else {
                final boolean isChanged = order.isChanged();
                final boolean isPlayerChangeable = order.isPlayerChangeable();
                Log.v( TAG, "isChanged = " + isChanged + " , isPlayerChangeable = " + isPlayerChangeable );
                OrderViewHolder.getProgramView( holder ).updateButtonStates( isChanged, isPlayerChangeable );
        
                String text;
                // The template follows the two flags: unchanged and player-changeable uses
                // normal_refund_time, changed and player-changeable uses
                // change_player_refund_time, and any order whose players cannot change uses
                // delay_refund_time. Each gets the tee-off string and the formatted refund fee.
                if ( !isChanged && isPlayerChangeable ) {
                    text = String.format(
                            context.getString( R.string.normal_refund_time ),
                            timeFormat,
                            WelnenixUtility.getLocaleCurrencyFormat( order.getRefundFee() ) );
                }
                else if ( isChanged && isPlayerChangeable ) {
                    text = String.format(
                            context.getString( R.string.change_player_refund_time ),
                            timeFormat,
                            WelnenixUtility.getLocaleCurrencyFormat( order.getRefundFee() ) );
                }
                else {
                    text = String.format(
                            context.getString( R.string.delay_refund_time ),
                            timeFormat,
                            WelnenixUtility.getLocaleCurrencyFormat( order.getRefundFee() ) );
                }
                Log.v( TAG, "text = " + text );
        
                OrderViewHolder.getRefundText( holder ).setText( text );
            }
        }
        else {
            if ( order.isSmartCart() && order.getStatus().equals( "CHECKIN" ) ) {
                OrderViewHolder.getProgramView( holder ).lockOrderControls();
            }
            else {
                OrderViewHolder.getProgramView( holder ).lockPartialControls();
            }
        }
        
        // Runs after the control and detail steps and before bindActions.
        bindPlayerNames( holder, order );
        
        // The position and order are captured into the click handlers here, so they stay correct
        // only while rows are bound again after the list changes, which setOrders causes.
        holder.bindActions( position, order, actionListener );
    }
    
    @Override
    public void onBindViewHolder( @NonNull final RecyclerView.ViewHolder holder, final int position ) {
        // The cast works because onCreateViewHolder creates only OrderViewHolder instances.
        bindOrder( (OrderViewHolder) holder, position );
    }
    
    @Override
    public OrderViewHolder onCreateViewHolder( final ViewGroup parent, final int type ) {
        // Type 1 comes from getItemViewType for smart-cart orders; every other type gets the
        // common layout.
        if ( type == 1 ) {
            return new OrderViewHolder( LayoutInflater.from( parent.getContext() )
                                                .inflate( R.layout.item_purchase_info_smart_cart, parent, false ) );
        }
        
        return new OrderViewHolder( LayoutInflater.from( parent.getContext() )
                                            .inflate( R.layout.item_purchase_info_common, parent, false ) );
    }
    
    /**
     * Looks up every child view once when the holder is created; the adapter reaches them through
     * the static getters.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        private final TextView courseName;
        private final ImageView courseImage;
        private final TextView teeOffTime;
        private final TextView ticketName;
        private final LinearLayout playerLayout;
        private final TextView purchaseDate;
        private final TextView refundText;
        private final TextView orderPrice;
        private final TextView orderNumber;
        private final ImageView qrcodeImage;
        private final TextView smartCartText;
        private final CurrentOrderProgramView programView;
        private final TextView detailButton;
        private final TextView playerName1;
        private final TextView playerName2;
        private final TextView playerName3;
        private final TextView playerName4;
        
        /**
         * @param view {@link View} inflated by {@link OrderListAdapter}
         */
        public OrderViewHolder( final View view ) {
            super( view );
            
            this.courseImage = view.findViewById( R.id.course_image );
            this.teeOffTime = view.findViewById( R.id.tee_off_time );
            this.courseName = view.findViewById( R.id.course_name );
            this.ticketName = view.findViewById( R.id.course_spec );
            this.playerLayout = view.findViewById( R.id.player_list_layout );
            this.purchaseDate = view.findViewById( R.id.purchase_date );
            this.orderPrice = view.findViewById( R.id.order_price );
            this.orderNumber = view.findViewById( R.id.order_number );
            this.qrcodeImage = view.findViewById( R.id.QRcode_img );
            this.smartCartText = view.findViewById( R.id.smart_cart_expired_date );
            this.programView = view.findViewById( R.id.program_control_list );
            // Both card layouts must contain program_control_list, or this call throws
            // NullPointerException when the holder is created.
            this.programView.setVisibility( View.VISIBLE );
            this.refundText = view.findViewById( R.id.refund_text );
            this.detailButton = view.findViewById( R.id.friend_detail_button );
            
            this.playerName1 = view.findViewById( R.id.first_player_name );
            this.playerName2 = view.findViewById( R.id.second_player_name );
            this.playerName3 = view.findViewById( R.id.third_player_name );
            this.playerName4 = view.findViewById( R.id.fourth_player_name );
        }
        
        static ImageView getCourseImage( final OrderViewHolder holder ) {
            return holder.courseImage;
        }
        
        static TextView getCourseName( final OrderViewHolder holder ) {
            return holder.courseName;
        }
        
        static CurrentOrderProgramView getProgramView( final OrderViewHolder holder ) {
            return holder.programView;
        }
        
        static TextView getRefundText( final OrderViewHolder holder ) {
            return holder.refundText;
        }
        
        static TextView getOrderNumber( final OrderViewHolder holder ) {
            return holder.orderNumber;
        }
        
        static TextView getPlayerName1( final OrderViewHolder holder ) {
            return holder.playerName1;
        }
        
        static TextView getPlayerName2( final OrderViewHolder holder ) {
            return holder.playerName2;
        }
        
        static TextView getPlayerName3( final OrderViewHolder holder ) {
            return holder.playerName3;
        }
        
        static TextView getPlayerName4( final OrderViewHolder holder ) {
            return holder.playerName4;
        }
        
        static TextView getPurchaseDateView( final OrderViewHolder holder ) {
            return holder.purchaseDate;
        }
        
        static TextView getSmartCartText( final OrderViewHolder holder ) {
            return holder.smartCartText;
        }
        
        static ImageView getQrcodeImage( final OrderViewHolder holder ) {
            return holder.qrcodeImage;
        }
        
        static TextView getTeeOffTime( final OrderViewHolder holder ) {
            return holder.teeOffTime;
        }
        
        static LinearLayout getPlayerLayout( final OrderViewHolder holder ) {
            return holder.playerLayout;
        }
        
        static TextView getTicketName( final OrderViewHolder holder ) {
            return holder.ticketName;
        }
        
        static TextView getOrderPrice( final OrderViewHolder holder ) {
            return holder.orderPrice;
        }
        
        /**
         * The clicked view is accepted but not used; a null listener makes the click do nothing.
         */
        private static void notifyItemClick(
                final OrderViewHolder.OrderActionListener listener, final int position, final View view
        ) {
            if ( listener != null ) {
                listener.onItemClick( position );
            }
        }
        
        @SuppressWarnings("Java8ReplaceLambdaWithMethodReference")
        void bindActions(
                final int position, final OrderInfo order,
                final OrderListAdapter.OrderViewHolder.OrderActionListener listener
        ) {
            // Each bind sets new listeners on the same views, which replace the previous order's
            // handlers.
            this.itemView.setOnClickListener( v -> OrderListAdapter.OrderViewHolder.notifyItemClick( listener, position, v ) );
            
            this.detailButton.setOnClickListener( v -> {
                this.notifyInviteClick( listener, order, v );
            } );
            
            // Each callback passes this holder's order to the matching listener method and is
            // ignored when the listener is null.
            this.programView.setOrderClickAction( new CurrentOrderProgramView.OrderActionListener() {
                @Override
                public void onSecondaryAction() {
                    if ( listener != null ) {
                        listener.onSecondaryClick( order );
                    }
                }
                
                @Override
                public void onEditAction() {
                    if ( listener != null ) {
                        listener.onEditClick( order );
                    }
                }
                
                @Override
                public void onCloseAction() {
                    if ( listener != null ) {
                        listener.onCloseClick( order );
                    }
                }
                
                @Override
                public void onConfirmAction() {
                    if ( listener != null ) {
                        listener.onConfirmClick( order );
                    }
                }
                
                @Override
                public void onCheckoutAction() {
                    if ( listener != null ) {
                        listener.onCheckoutClick( order );
                    }
                }
            } );
        }
        
        /**
         * Sends all four name texts, with empty strings for unnamed or hidden rows, so the list
         * always has four entries; hints are not included. The guest count comes from the order's
         * purchase info.
         */
        private void notifyInviteClick(
                final OrderActionListener listener, final OrderInfo order, final View view
        ) {
            if ( listener != null ) {
                final ArrayList<String> list = new ArrayList();
                list.add( this.playerName1.getText().toString() );
                list.add( this.playerName2.getText().toString() );
                list.add( this.playerName3.getText().toString() );
                list.add( this.playerName4.getText().toString() );
                
                listener.onInviteClick( order.getOrderNumber(), order.getPurchaseInfo().getGuestNumber(), list );
            }
        }
        
        /**
         * Every method is called only with a non-null listener; the order-based ones get the
         * OrderInfo captured at bind time.
         */
        public interface OrderActionListener {
            
            void onItemClick( final int position );
            
            void onSecondaryClick( final OrderInfo order );
            
            void onCloseClick( final OrderInfo order );
            
            void onEditClick( final OrderInfo order );
            
            void onInviteClick( final String orderNumber, final int guest, final ArrayList<String> playerList );
            
            void onConfirmClick( final OrderInfo order );
            
            void onCheckoutClick( final OrderInfo order );
        }
    }
}
