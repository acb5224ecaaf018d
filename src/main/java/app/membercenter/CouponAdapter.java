/*
 * Binds a raw list of Coupon objects to rows inflated from item_coupon inside a RecyclerView.
 * setCoupons swaps the list and asks for a full refresh. getItemCount reports the list's size, or
 * 0 while no list is set, so no row is bound before a list exists. onCreateViewHolder builds a
 * CouponViewHolder that looks up its widgets once. onBindViewHolder casts each holder back and
 * hands it to bindCoupon, which fills the texts and picks one of three styles from the coupon's
 * status string.
 */
package app.membercenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.Coupon;

import java.util.ArrayList;

/**
 * Declared with a raw holder type, so onBindViewHolder receives a plain ViewHolder and has to cast
 * it; the only holders it gets come from onCreateViewHolder.
 */
public class CouponAdapter extends RecyclerView.Adapter {
    private static final String TAG = CouponAdapter.class.getName();
    private final Context context;
    /**
     * Held by reference, not copied, so later changes to the caller's list reach the rows only
     * after another setCoupons or a notify call.
     */
    private ArrayList coupons;

    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        private final View container;
        private final LinearLayout rootLayout;
        private final TextView nameView, descriptionView, availableDueView, statusView;

        public CouponViewHolder(View view) {
            super(view);

            // The field named container holds the divider_top view, which bindCoupon hides on the
            // first row.
            container = view.findViewById(R.id.divider_top);
            rootLayout = (LinearLayout) view.findViewById(R.id.layout_coupon_root);
            nameView = (TextView) view.findViewById(R.id.name_text);
            descriptionView = (TextView) view.findViewById(R.id.coupon_description);
            availableDueView = (TextView) view.findViewById(R.id.due_date);
            statusView = (TextView) view.findViewById(R.id.status_label);
        }
    }

    public CouponAdapter(Context context) {
        this.context = context;
    }

    public void bindCoupon(CouponViewHolder couponViewHolder, int position) {
        if (coupons == null) return;
        Coupon coupon = (Coupon) coupons.get(position);

        // Row 0 gets no divider and every other row gets one; both branches set it, so a recycled
        // holder never keeps the visibility of the row it showed before.
        if (position == 0) {
            couponViewHolder.container.setVisibility(View.GONE);
        } else {
            couponViewHolder.container.setVisibility(View.VISIBLE);
        }

        couponViewHolder.nameView.setText(coupon.getName());
        couponViewHolder.descriptionView.setText(coupon.getCouponShow());

        // The coupon_available_due string is used as a format pattern, with the due value as its
        // one argument.
        String availableDue = String.format(context.getString(R.string.coupon_available_due), coupon.getAvailableDue());
        couponViewHolder.availableDueView.setText(availableDue);

        /* Set style by status. */
        String status = coupon.getStatus();
        Log.v(TAG, "status = " + status + " , count = " + getItemCount());
        // A null status would make this String switch throw NullPointerException. Each branch sets
        // the background and all three text colours, so a reused holder carries no style from
        // another coupon. Any status other than ACTIVATE or USED falls to the expired style.
        switch (status) {
            case "ACTIVATE":
                // white background
                couponViewHolder.rootLayout.setBackgroundColor(Color.WHITE);

                couponViewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                couponViewHolder.descriptionView.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                couponViewHolder.availableDueView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                // The label's old text and icon stay on the view but are hidden.
                couponViewHolder.statusView.setVisibility(View.GONE);
                break;

            case "USED":
                couponViewHolder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_background));

                couponViewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.gray_text));
                couponViewHolder.descriptionView.setTextColor(ContextCompat.getColor(context, R.color.gray_text));
                couponViewHolder.availableDueView.setTextColor(ContextCompat.getColor(context, R.color.gray_text));
                // status label with an icon on its left side
                couponViewHolder.statusView.setVisibility(View.VISIBLE);
                couponViewHolder.statusView.setText(R.string.coupon_status_used);
                couponViewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.used_label_text));
                Drawable graySuccessIcon =  ContextCompat.getDrawable(context, R.drawable.ic_success_gray);
                couponViewHolder.statusView.setCompoundDrawablesWithIntrinsicBounds(graySuccessIcon, null, null, null);
                break;

            default:
                couponViewHolder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_background));

                couponViewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.gray_text));
                couponViewHolder.descriptionView.setTextColor(ContextCompat.getColor(context, R.color.gray_text));
                couponViewHolder.availableDueView.setTextColor(ContextCompat.getColor(context, R.color.gray_text));
                // status label with an icon on its left side
                couponViewHolder.statusView.setVisibility(View.VISIBLE);
                couponViewHolder.statusView.setText(R.string.coupon_status_expired);
                couponViewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                Drawable greenSuccessIcon =  ContextCompat.getDrawable(context, R.drawable.ic_success_green);
                couponViewHolder.statusView.setCompoundDrawablesWithIntrinsicBounds(greenSuccessIcon, null, null, null);
                break;
        }

        return;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing the parent
        // still lets the item's layout_ attributes apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_coupon, viewGroup, false);
        return new CouponViewHolder(view);
    }

    public void setCoupons(ArrayList coupons) {
        this.coupons = coupons;
        // Invalidates every row instead of computing a difference, so any replacement, even an
        // equal list, rebinds all visible rows.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder couponViewHolder, int position) {
        bindCoupon((CouponViewHolder) couponViewHolder, position);
    }
}
