package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Puts a hint row at position 0 in front of a wrapped adapter: the spinner shows the hint until
 * the user picks an item, and item i of the wrapped adapter sits at position i + 1.
 */
public class HintSpinnerAdapter extends BaseAdapter {
    private final SpinnerAdapter adapter;
    private final int hintLayout;
    private final String hint;
    private final LayoutInflater inflater;

    /**
     * hintLayout must have a TextView as its root.
     */
    public HintSpinnerAdapter(SpinnerAdapter adapter, int hintLayout, String hint, Context context) {
        this.adapter = adapter;
        this.hintLayout = hintLayout;
        this.hint = hint;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One more than the wrapped adapter; an empty one leaves only the hint row.
        return adapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 gives the hint string, not an item, so callers shift by one: position 3 is
        // wrapped item 2.
        return position == 0 ? hint : adapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // The hint cannot be picked from the drop-down.
        return position != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return hintView(parent);
        }
        // convertView is not passed on, because it may be a hint view that the wrapped adapter
        // would reuse. Each row is built afresh.
        return adapter.getView(position - 1, null, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return hintView(parent);
        }
        return adapter.getDropDownView(position - 1, null, parent);
    }

    private TextView hintView(ViewGroup parent) {
        TextView view = (TextView) inflater.inflate(hintLayout, parent, false);
        view.setText(hint);
        return view;
    }
}
