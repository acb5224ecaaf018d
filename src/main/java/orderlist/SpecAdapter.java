/*
 * Lists selectable specs in a RecyclerView, each row showing a package price, a per-person price
 * and, on the selected row, the difference from a base price. setSpecs sets the list, the base
 * price and the default index together, and for a default of 0 also picks the first selection.
 * Clicks only report a position to SpecSelectListener; the highlight moves only when
 * setSelectedIndex is called, which rebinds every row. Each row is styled by position: the
 * selected row has dark text and shows its difference, the default row has a gray background, and
 * the others are white.
 */
package orderlist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.EventPriceInfo;
import welnenix.com.tw.golfacestore.api.data_class.Spec;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.ArrayList;

public class SpecAdapter extends RecyclerView.Adapter {
    
    private final Context context;
    /**
     * Starts as an empty list, but setSpecs may set it to null, which getItemCount and the bind
     * methods treat as empty.
     */
    private ArrayList specs;
    private SpecAdapter.SpecViewHolder.SpecSelectListener selectListener;
    /**
     * Starts at 0; -1 means no row is selected, because no position equals it.
     */
    private int selectedIndex;
    /**
     * A position, not an id: bindSpec compares it with row positions, and -1 marks no row as the
     * default.
     */
    private int defaultIndex  = -1;
    /**
     * Reference price that each row's package price is compared with in bindSpec.
     */
    private int basePrice;
    
    public SpecAdapter( final Context context ) {
        this.context = context;
        this.specs = new ArrayList();
    }
    
    public int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    /**
     * Throws IndexOutOfBoundsException for a position outside the list, and returns null only when
     * the list is null.
     */
    public Spec getSpec( final int position ) {
        if ( specs == null ) {
            return null;
        }
        return (Spec) specs.get( position );
    }
    
    public int getDefaultIndex() {
        return this.defaultIndex;
    }
    
    public void bindSpec( final SpecViewHolder holder, final int position ) {
        if ( specs == null ) {
            return;
        }
        final Spec spec = (Spec) specs.get( position );
        SpecViewHolder.getSpecRadio( holder ).setText( spec.getName() );
        
        // When the spec has event pricing, both the package and the per-person prices come from it
        // in place of the spec's own.
        final EventPriceInfo info = spec.getEventPriceInfo();
        int price;
        String person;
        if ( info == null ) {
            price = spec.getSalePackagePrice();
            person = WelnenixUtility.getLocaleCurrencyFormat( spec.getSalePersonPrice() );
        }
        else {
            price = info.getSalePackagePrice();
            person = WelnenixUtility.getLocaleCurrencyFormat( info.getSalePersonPrice() );
        }
        
        final String priceText = WelnenixUtility.getLocaleCurrencyFormat( price );
        final String personText = String.format( context.getString( R.string.per_person_pricing ), person );
        
        SpecViewHolder.getPackagePriceText( holder ).setText( priceText );
        SpecViewHolder.getPersonPriceText( holder ).setText( personText );
        
        // Example with base 3000: price 3000 shows the caddy spec text, 3500 shows the excess
        // format with the formatted 500, and 2800 shows the cheaper format with the formatted 200.
        // Equal prices are caught first, so the next branch sees only higher prices.
        if ( price == this.basePrice ) {
            SpecViewHolder.getDiffText( holder ).setText( R.string.ticket_with_caddy_spec );
        }
        else if ( price >= this.basePrice ) {
            final String diff = WelnenixUtility.getLocaleCurrencyFormat( price - this.basePrice );
            SpecViewHolder.getDiffText( holder )
                    .setText( String.format( context.getString( R.string.ticket_price_excess ), diff ) );
        }
        else {
            final String diff = WelnenixUtility.getLocaleCurrencyFormat( this.basePrice - price );
            SpecViewHolder.getDiffText( holder )
                    .setText( String.format( context.getString( R.string.ticket_cheaper ), diff ) );
        }
        
        // The selected style is applied even if that position is also the default index, so
        // selection wins over the default's gray background.
        if ( position == this.selectedIndex ) {
            SpecViewHolder.getSpecRadio( holder ).setChecked( true );
            SpecViewHolder.getSpecRadio( holder )
                    .setTextColor( ContextCompat.getColor( context, R.color.gray_3B ) );
            SpecViewHolder.getPackagePriceText( holder )
                    .setTextColor( ContextCompat.getColor( context, R.color.gray_3B ) );
            SpecViewHolder.getPersonPriceText( holder )
                    .setTextColor( ContextCompat.getColor( context, R.color.gray_3B ) );
            SpecViewHolder.getDiffText( holder ).setVisibility( View.VISIBLE );
            holder.itemView.setBackgroundColor( ContextCompat.getColor( context, R.color.gray_F0 ) );
            SpecViewHolder.getRootLayout( holder ).setBackgroundColor( Color.WHITE );
        }
        else {
            SpecViewHolder.getSpecRadio( holder ).setChecked( false );
            SpecViewHolder.getSpecRadio( holder )
                    .setTextColor( ContextCompat.getColor( context, R.color.gray_9B ) );
            SpecViewHolder.getPackagePriceText( holder )
                    .setTextColor( ContextCompat.getColor( context, R.color.gray_9B ) );
            SpecViewHolder.getPersonPriceText( holder )
                    .setTextColor( ContextCompat.getColor( context, R.color.gray_9B ) );
            SpecViewHolder.getDiffText( holder ).setVisibility( View.GONE );
            // The gray background marks the default spec only while another row is selected.
            if ( position == this.defaultIndex ) {
                holder.itemView.setBackgroundColor( ContextCompat.getColor( context, R.color.caddy_ticket_bkg_gray ) );
                SpecViewHolder.getRootLayout( holder )
                        .setBackgroundColor( ContextCompat.getColor( context, R.color.caddy_ticket_bkg_gray ) );
            }
            else {
                holder.itemView.setBackgroundColor( Color.WHITE );
                SpecViewHolder.getRootLayout( holder ).setBackgroundColor( Color.WHITE );
            }
        }
        
        // Set on every bind, so the click reports the position this holder was last bound to.
        holder.bindClick( position, selectListener );
    }
    
    @NonNull
    @Override
    public SpecViewHolder onCreateViewHolder( @NonNull final ViewGroup parent, final int type ) {
        return new SpecViewHolder( LayoutInflater.from( parent.getContext() )
                                           .inflate( R.layout.item_spec, parent, false ) );
    }
    
    /**
     * No range check; a position with no row leaves every row unselected.
     */
    public void setSelectedIndex( final int position ) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }
    
    /**
     * Only a default of 0 changes the selection: it selects position 1 when there are two or more
     * specs and -1 otherwise; any other default keeps the current selection. Example: 3 specs with
     * default 0 give row 0 a gray background and row 1 the selection.
     */
    public void setSpecs( final ArrayList specs, final int base, final int defaultSpecId ) {
        this.specs = specs;
        this.basePrice = base;
        this.defaultIndex = defaultSpecId;
        if ( defaultSpecId == 0 ) {
            // Counts the list just assigned above.
            if ( getItemCount() > 1 ) {
                this.selectedIndex = 1;
            }
            else {
                this.selectedIndex = -1;
            }
        }
        
        notifyDataSetChanged();
    }
    
    public void setSelectListener( final SpecViewHolder.SpecSelectListener l ) {
        this.selectListener = l;
    }
    
    @Override
    public int getItemCount() {
        if ( specs == null ) {
            return 0;
        }
        return specs.size();
    }
    
    @Override
    public void onBindViewHolder( @NonNull final RecyclerView.ViewHolder holder, final int position ) {
        // The cast works because onCreateViewHolder creates only SpecViewHolder instances.
        bindSpec( (SpecViewHolder) holder, position );
    }
    
    /**
     * Looks up the radio, the three price texts and the root layout once; bindSpec restyles them
     * all on every bind.
     */
    public static class SpecViewHolder extends RecyclerView.ViewHolder {
        private final RadioButton specRadio;
        private final TextView packagePriceText;
        private final TextView personPriceText;
        private final TextView diffText;
        private final RelativeLayout rootLayout;
        
        public SpecViewHolder( final View view ) {
            super( view );
            
            this.specRadio = view.findViewById( R.id.specRadio );
            this.packagePriceText = view.findViewById( R.id.packagePriceText );
            this.personPriceText = view.findViewById( R.id.personPriceText );
            this.diffText = view.findViewById( R.id.diffText );
            this.rootLayout = view.findViewById( R.id.specRootLayout );
        }
        
        static TextView getDiffText( final SpecViewHolder holder ) {
            return holder.diffText;
        }
        
        static RelativeLayout getRootLayout( final SpecViewHolder holder ) {
            return holder.rootLayout;
        }
        
        static TextView getPersonPriceText( final SpecViewHolder holder ) {
            return holder.personPriceText;
        }
        
        static TextView getPackagePriceText( final SpecViewHolder holder ) {
            return holder.packagePriceText;
        }
        
        static RadioButton getSpecRadio( final SpecViewHolder holder ) {
            return holder.specRadio;
        }
        
        private static void notifySelect(
                final SpecSelectListener listener, final int position, final View view
        ) {
            if ( listener != null ) {
                listener.onSelect( position );
            }
        }
        
        @SuppressWarnings("Java8ReplaceLambdaWithMethodReference")
        void bindClick( final int position, final SpecViewHolder.SpecSelectListener listener ) {
            // Each bind replaces the listener; the radio's checked state comes only from bindSpec,
            // not from this click.
            this.itemView.setOnClickListener( v -> SpecViewHolder.notifySelect( listener, position, v ) );
        }
        
        public interface SpecSelectListener {
            
            void onSelect( final int position );
        }
    }
}
