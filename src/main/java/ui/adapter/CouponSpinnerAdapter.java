/*
 * Feeds a Spinner one TextView row per coupon, with the coupon's name and getCouponShow joined by
 * a space. The drop-down uses the same rows.
 */
package ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.Coupon;

import java.util.ArrayList;

/**
 * The user's coupons for a spinner, one row each: name and what it gives.
 */
public class CouponSpinnerAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * The caller's list is stored as it is, so the count and rows follow its contents at the time
     * of each call.
     */
    private final ArrayList<Coupon> coupons;

    public CouponSpinnerAdapter(Activity activity, ArrayList<Coupon> coupons) {
        this.activity = activity;
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row index, so it does not follow a coupon if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused and only its text is reset. The cast relies on
        // spinner_text_item having a TextView at its root.
        TextView view = (TextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.spinner_text_item, parent, false));
        Coupon coupon = coupons.get(position);
        view.setText(coupon.getName() + " " + coupon.getCouponShow());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down rows are built exactly as the selected row is.
        return getView(position, convertView, parent);
    }
}
