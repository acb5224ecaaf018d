/*
 * Grid adapter for four fixed cells, each showing a label and an icon chosen only by position,
 * with one cell highlighted in green. The highlighted cell is an index held in the adapter and
 * starts at 2. setSelectedPosition only stores the index, so the caller must refresh the grid
 * before the change shows. Rows are recycled through a ViewHolder stored in each view's tag.
 */
package app.course;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import welnenix.com.tw.golfacestore.R;

public class ImageAdapter extends BaseAdapter {
    private Context context;
    /**
     * The default of 2 highlights the third cell until a caller changes it.
     */
    private int selectedPosition = 2;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public ImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The grid always has four cells. getItem returns null and getItemId returns 0 because
        // each cell is drawn from its position alone.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the cell's root layout parameters come from the grid.
            view = View.inflate(context, R.layout.multi_mode_grid_item, null);

            viewHolder.imageView = (ImageView) view.findViewById(R.id.iv_type_icon);
            viewHolder.textView = (TextView) view.findViewById(R.id.tv_type_title);
            // The holder is stored on the view so later reuse skips the findViewById lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        switch (position) {
            case 0:
                viewHolder.textView.setText(R.string.half_day);
                break;
            case 1:
                viewHolder.textView.setText(R.string.one_day);
                break;
            case 2:
                viewHolder.textView.setText(R.string.two_days);
                break;
            case 3:
                viewHolder.textView.setText(R.string.three_days);
                break;
        }

        // Cells 0 and 1 share one icon, and cells 2 and 3 share another.
        if (position == 0 || position == 1) {
            viewHolder.imageView.setImageResource(R.drawable.notice_pending_icon_select);
        } else if (position == 2 || position == 3) {
            viewHolder.imageView.setImageResource(R.drawable.notice_notify_icon_select);
        }
        // The else branch resets color and filter because a recycled view can still carry the
        // previous highlight.
        if (position == selectedPosition) {
            viewHolder.textView.setTextColor((androidx.core.content.ContextCompat.getColor(context,R.color.green_color)));
            viewHolder.imageView.setColorFilter((androidx.core.content.ContextCompat.getColor(context,R.color.green_color)));
        } else {
            viewHolder.textView.setTextColor(Color.BLACK);
            viewHolder.imageView.clearColorFilter();
        }
        return view;
    }


    /**
     * Replaces the context used for inflation and color lookups in later getView calls.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    private class ViewHolder {
        private ImageView imageView;
        private TextView textView;
    }
}
