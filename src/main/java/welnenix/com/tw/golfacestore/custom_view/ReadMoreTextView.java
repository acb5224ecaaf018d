package welnenix.com.tw.golfacestore.custom_view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A long text shown folded to a few lines, ending in an ellipsis; a tap unfolds it and a second
 * tap folds it again.
 */
public class ReadMoreTextView extends AppCompatTextView {

    /**
     * This is the number of lines shown while folded; the ellipsis ends the last one.
     */
    private static final int FOLDED_LINES = 4;

    private boolean unfolded;

    public ReadMoreTextView(Context context) {
        super(context);
        init();
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReadMoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(FOLDED_LINES);
        // The whole view toggles on tap. A text that already fits in four lines looks the same
        // either way.
        setOnClickListener(view -> {
            unfolded = !unfolded;
            setMaxLines(unfolded ? Integer.MAX_VALUE : FOLDED_LINES);
        });
    }

    /**
     * Shows the text folded; null shows nothing.
     */
    public void setReadMoreText(String text) {
        // New text always starts folded, whatever state the previous text was in.
        unfolded = false;
        setMaxLines(FOLDED_LINES);
        setText(text == null ? "" : text);
    }
}
