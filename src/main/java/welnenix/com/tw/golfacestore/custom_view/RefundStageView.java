package welnenix.com.tw.golfacestore.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import welnenix.com.tw.golfacestore.R;

import java.util.ArrayList;

/**
 * One stage of the refund rules: its lines of text in a box, which is highlighted for the stage
 * the order is in now.
 */
public class RefundStageView extends LinearLayout {

    public RefundStageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * One line per entry, in order; replaces what was shown before.
     */
    public void setStageContent(ArrayList<String> lines) {
        // Old lines are removed first, so a second call replaces them instead of appending.
        removeAllViews();
        for (String line : lines) {
            TextView lineView = new TextView(getContext());
            lineView.setText(line);
            lineView.setTextColor(ContextCompat.getColor(getContext(), R.color.secondaryTextColor));
            addView(lineView);
        }
    }

    /**
     * Only the lines present now are recoloured, so call this after setStageContent. Lines added
     * later keep the plain colour, and nothing here removes the highlight.
     */
    public void setHighlighted() {
        setBackgroundResource(R.drawable.orange_border_background);
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccentText));
        }
    }
}
