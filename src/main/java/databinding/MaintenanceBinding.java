/*
 * Inflates R.layout.maintenance and looks up its message, end-date and close views once, keeping
 * them in fields for callers to fill in.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import welnenix.com.tw.golfacestore.R;

/**
 * The views of R.layout.maintenance, looked up once.
 */
public final class MaintenanceBinding {
    private final View rootView;
    public final TextView messageText;
    public final TextView endDateText;
    public final View closeButton;

    private MaintenanceBinding(View rootView) {
        this.rootView = rootView;
        this.messageText = (TextView) rootView.findViewById(R.id.message_text);
        this.endDateText = (TextView) rootView.findViewById(R.id.end_date_text);
        this.closeButton = rootView.findViewById(R.id.close_button);
    }

    public static MaintenanceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false lets its layout params apply while leaving the attach
        // to the next step. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.maintenance, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new MaintenanceBinding(root);
    }

    public View getRoot() {
        return rootView;
    }
}
