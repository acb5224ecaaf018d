/*
 * Feeds an animated expandable list in which each group row is one spec of a single sale item,
 * showing its name and its package and person prices, and is highlighted and checked while
 * expanded. A group's child content lists the item's non-ticket product names and a horizontal row
 * of addons. One ProductAdapter, built in the constructor, holds the addon quantities for the
 * whole sale item. Tapping an addon opens an AddonDialog whose callbacks write the new quantity
 * back into that adapter and report the recomputed addon total to the optional AddonTotalListener.
 */
package app.purchase.result;

import app.booking.AddonDialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.EventPriceInfo;
import welnenix.com.tw.golfacestore.api.data_class.Product;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;
import welnenix.com.tw.golfacestore.api.data_class.Spec;
import welnenix.com.tw.golfacestore.custom_view.AnimatedExpandableListView;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.ArrayList;

/**
 * Adapter for the expandable list of a sale item's specs.
 * Each spec can expand to show the sale item's products and addons (if exists).
 * Only sale items with more than one product or with addons will expand.
 */
public class SaleItemExpandableAdapter extends AnimatedExpandableListView.AnimatedListAdapter {

    /**
     * Tag used by every Log.v call in this adapter.
     */
    private static final String logTag = "SaleItemExpandableAdapter";
    private final Context context;
    /**
     * May be null; the constructor then returns early, leaving productList and addonAdapter null
     * and expandable false, and getGroupCount reports no groups.
     */
    private final SaleItem saleItem;  // data corresponding to the current sale item

    /**
     * Raw list whose elements are cast to Product when child views are built.
     */
    private ArrayList productList;
    /**
     * A single adapter instance is attached to every child view's recycler, so addon quantities
     * belong to the sale item as a whole, not to one spec.
     */
    private ProductAdapter addonAdapter;
    /**
     * Set once in the constructor and read by getGroupChildType.
     */
    private boolean expandable;         // Indicates whether the current sale item has more than 1 product or any addons

    /**
     * Passed to each AddonDialog so quantity changes flow back into addonAdapter.
     */
    private final AddonDialog.QuantityListener addonCountListener = new AddonDialog.QuantityListener() {
        @Override
        public void onQuantityChanged(int position, int count) {
            Log.v(logTag, "onUpdateProductCount: newAddOnCount = " +count);
            addonAdapter.setQuantity(position, count);
            addonAdapter.notifyDataSetChanged();

            // The total is recomputed only when someone listens; the adapter itself is always
            // updated first.
            if(listener != null) {
                ArrayList list = addonAdapter.getQuantities();

                // A null quantity list ends the callback without notifying the listener.
                if(list == null) {
                    return;
                }

                // Sums price times quantity over positive quantities, e.g. quantities [2, 0, 1]
                // with addon prices 100, 50, 30 give 2*100 + 1*30 = 230.
                int totalAddonPrice = 0;
                for(int i=0; i<list.size(); i++) {
                    int quantity = (Integer) list.get(i);

                    if(quantity > 0) {
                        totalAddonPrice += addonAdapter.getProduct(i).getAddonPrice() * quantity;
                    }
                }
                listener.onAddonTotalChanged(totalAddonPrice);
            }
        }

        @Override
        public void onClosed(int position, int count) {
            Log.v(logTag, "onFinishDialog: newAddOnCount = " +count);
            addonAdapter.setQuantity(position, count);
            addonAdapter.notifyDataSetChanged();
        }
    };

    private final ProductAdapter.ProductViewHolder.ItemClickListener addonClickListener = new ProductAdapter.ProductViewHolder.ItemClickListener() {
        @Override
        public void onItemClick(int pos) {
            // The cast needs the constructor's context to be an AppCompatActivity, otherwise this
            // click throws ClassCastException.
            FragmentTransaction fm = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
            // The dialog gets the row position so its callbacks can write back to the same addon,
            // plus the current quantity as its starting value.
            AddonDialog addonDialog = AddonDialog.newInstance(
                    pos,
                    addonAdapter.getProduct(pos),
                    addonAdapter.getQuantity(pos),
                    saleItem.getCourseInfo().getName(),
                    saleItem.getSaleItemId()
            );
            addonDialog.setListener(addonCountListener);
            addonDialog.show(fm, "dialog");
        }
    };

    /**
     * Optional; when null, quantity changes only update addonAdapter.
     */
    private AddonTotalListener listener;

    /**
     * Receives the summed addon price in the same integer units that getAddonPrice returns.
     */
    public interface AddonTotalListener {
        void onAddonTotalChanged(int total);
    }


    /**
     * counts seeds the addon quantities held by ProductAdapter; it is used only when the item is
     * expandable.
     */
    public SaleItemExpandableAdapter(Context context, SaleItem item, ArrayList counts) {
        super();
        this.context = context;
        saleItem = item;

        if(item == null) {
            return;
        }

        productList = item.getProductList();
        ArrayList<Product> addonList = item.getAddonList();

        // Example: one product and an empty addon list give false; two products, or any addon,
        // give true.
        if((productList != null && productList.size() > 1) || (addonList != null && addonList.size() > 0)) {
            expandable = true;
        }
        else {
            expandable = false;
        }

        if(expandable) {
            addonAdapter = new ProductAdapter(context, addonList, counts);
            addonAdapter.setOnItemClickListener(addonClickListener);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Returns null when no addon adapter was built, that is when the item is null or not
     * expandable.
     */
    public ArrayList getAddonCounts() {
        if(addonAdapter == null) {
            return null;
        }
        else {
            return addonAdapter.getQuantities();
        }
    }


    /**
     * Builds one row per spec, reusing convertView and its cached SpecViewHolder when given.
     */
    @Override
    public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
        SpecViewHolder holder;
        View view = convertView;

        if(view == null)
        {
            holder = new SpecViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_products_spec_name, parent, false);
            holder.radioButton = view.findViewById(R.id.rb_spec_name);
            holder.packagePriceView = view.findViewById(R.id.tv_package_price);
            holder.personPriceView = view.findViewById(R.id.tv_person_price);

            view.setTag(holder);
        }
        else {
            holder = (SpecViewHolder) view.getTag();
        }

        ArrayList<Spec> specList = saleItem.getSpecList();
        // For a position with no matching spec, the view is returned as is, so a recycled row
        // keeps its earlier texts.
        if(specList == null || specList.size() <= position) {
            return view;
        }

        Spec spec = specList.get(position);
        holder.radioButton.setText(spec.getName());

        EventPriceInfo eventPriceInfo = spec.getEventPriceInfo();
        String formattedPersonPrice;
        String formattedPackagePrice;
        // Event prices, when present, replace the spec's own sale prices for both figures.
        if(eventPriceInfo == null)
        {
            formattedPackagePrice = WelnenixUtility.getLocaleCurrencyFormat(spec.getSalePackagePrice());
            formattedPersonPrice = WelnenixUtility.getLocaleCurrencyFormat(spec.getSalePersonPrice());
        }
        else {
            formattedPackagePrice = WelnenixUtility.getLocaleCurrencyFormat(eventPriceInfo.getSalePackagePrice());
            formattedPersonPrice = WelnenixUtility.getLocaleCurrencyFormat(eventPriceInfo.getSalePersonPrice());
        }
        // Each formatted currency string is inserted into a localized format string before
        // display.
        String package_price = String.format(this.context.getString(R.string.package_price_format), formattedPackagePrice);
        String person_price = String.format(this.context.getString(R.string.person_price_format), formattedPersonPrice);

        holder.packagePriceView.setText(package_price);
        holder.personPriceView.setText(person_price);

        int color;
        // The radio button mirrors the expanded state, so expanding a group makes that spec appear
        // selected; the chosen color is then applied to all three texts.
        if (isExpanded) {
            color = ContextCompat.getColor(context, R.color.yellow_2);
            holder.radioButton.setChecked(true);
            view.setBackgroundResource(R.drawable.orange_border_background);
        }
        else {
            color = ContextCompat.getColor(context, R.color.cream_2);
            holder.radioButton.setChecked(false);
            view.setBackgroundColor(Color.WHITE);
        }

        holder.radioButton.setTextColor(color);
        holder.packagePriceView.setTextColor(color);
        holder.personPriceView.setTextColor(color);

        return view;
    }


    /**
     * Depends only on the sale item, so every group reports the same type: 1 when expandable, 0
     * otherwise.
     */
    @Override
    public int getGroupChildType(int groupPosition) {
        if(expandable) {
            return 1;
        }
        else {
            return 0;
        }
    }

    @Override
    public int getGroupCount() {
        if(saleItem == null) {
            return 0;
        }

        ArrayList<Spec> specList = saleItem.getSpecList();
        if(specList == null) {
            return 0;
        }

        return specList.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * Maps a group to the product one place further on, e.g. with three products group 1 returns
     * index 2; lists of at most one product give null.
     */
    @Override
    public Object getGroup(int groupPosition) {
        if(productList == null) {
            return null;
        }
        else if(productList.size() <= 1) {
            return null;
        }
        else {
            return productList.get(groupPosition + 1);
        }
    }

    /**
     * Every group and child id is 0, consistent with hasStableIds returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }


    /**
     * Child content is rebuilt on each call from productList and the shared addon adapter.
     */
    @Override
    public View getChildContentView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        View view = convertView;

        // inflate the layout if convertView is null
        if(view == null)
        {
            holder = new ChildViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_products_detail, parent, false);

            holder.productSection = view.findViewById(R.id.products_section);
            holder.productNamesLayout = view.findViewById(R.id.product_names_layout);
            holder.addonSection = view.findViewById(R.id.addon_section);
            holder.addonRecycler = view.findViewById(R.id.addon_products_recycler_view);

            view.setTag(holder);
        }
        else {
            holder = (ChildViewHolder) view.getTag();
        }

        // Rebuild the product name views
        holder.productNamesLayout.removeAllViews();
        // The product section is shown only when there are at least two products.
        if(productList == null || productList.size() <= 1) {
            holder.productSection.setVisibility(View.GONE);
        }
        else {
            holder.productSection.setVisibility(View.VISIBLE);
            Log.v(logTag, "productList size = " + productList.size());
            Product product;
            // Add names of all products except tickets
            for(Object _product : productList) {
                product = (Product) _product;

                // Products of type "TICKETS" are left out of the name list; getType must not
                // return null here.
                if(product.getType().equals("TICKETS")) {
                    continue;
                }
                Log.v(logTag, "product name = " + product.getName());

                TextView productNameView = new TextView(parent.getContext());
                productNameView.setText(product.getName());
                productNameView.setTextSize(16);
                productNameView.setTextColor(ContextCompat.getColor(this.context, R.color.black_3));

                // Adds 5dp of top padding, converted to pixels, between product names.
                productNameView.setPadding(0,
                        (int) WelnenixUtility.dpToPx(parent.getContext(), 5), 0, 0);

                holder.productNamesLayout.addView(productNameView);
            }
        }

        // Update addon list
        if(saleItem.getAddonList() == null) {
            holder.addonSection.setVisibility(View.GONE);
        } else {
            // The addon section shows whenever the addon list exists, even when it is empty.
            holder.addonSection.setVisibility(View.VISIBLE);
            // A new layout manager is built on each call but installed only on the first binding
            // of this recycler.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false);
            if(holder.addonRecycler.getLayoutManager() == null) {
                holder.addonRecycler.setLayoutManager(layoutManager);
            }

            // The divider and adapter are attached only once per recycler, so reused views don't
            // stack decorations; later bindings just refresh the shared adapter.
            if(holder.addonRecycler.getAdapter() == null) {
                Drawable dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider_solid_line);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this.context, DividerItemDecoration.HORIZONTAL);

                if(dividerDrawable != null) {
                    dividerItemDecoration.setDrawable(dividerDrawable);
                }
                holder.addonRecycler.addItemDecoration(dividerItemDecoration);

                holder.addonRecycler.setAdapter(addonAdapter);
            }
            else {
                addonAdapter.notifyDataSetChanged();
            }
        }

        return view;
    }

    /**
     * Cached in the group view's tag to avoid repeated findViewById lookups.
     */
    private class SpecViewHolder {
        private RadioButton radioButton;
        private TextView personPriceView;
        private TextView packagePriceView;
    }

    /**
     * Cached in the child view's tag; productNamesLayout is cleared on every bind.
     */
    private class ChildViewHolder {
        private LinearLayout productSection;
        private LinearLayout productNamesLayout;
        private LinearLayout addonSection;
        private RecyclerView addonRecycler;
    }

    /**
     * Can be set or replaced at any time and is used from the next quantity change.
     */
    public void setListener(AddonTotalListener listener) {
        this.listener = listener;
    }
}
