/*
 * Builds a plain dialog from an inflated layout in which the title, message, both buttons and the
 * button panel all start hidden, and the setters reveal only the parts a caller fills in. Callers
 * get a non-cancelable instance from create, set text and a listener, then show it. onCreate then
 * shrinks the window to wrap its content.
 */
package app.booking;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import welnenix.com.tw.golfacestore.R;

public class ConfirmDialog extends Dialog {
	private View contentView;
	private TextView titleText;
	private TextView messageText;
	private LinearLayout buttonPanel;
	private AppCompatButton positiveButton;
	private AppCompatButton negativeButton;

	public ConfirmDialog(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Runs from the constructor, so every view field is assigned before any setter can be called
	 * on the dialog.
	 */
	private void initViews(Context context) {
		contentView = View.inflate(context, R.layout.dialog_confirm, null);
		titleText = contentView.findViewById(R.id.title_text);
		messageText = contentView.findViewById(R.id.confirm_message);
		positiveButton = contentView.findViewById(R.id.positive_button);
		negativeButton = contentView.findViewById(R.id.negative_button);
		buttonPanel = contentView.findViewById(R.id.button_panel);

		setContentView(contentView);

		titleText.setVisibility(View.GONE);
		messageText.setVisibility(View.GONE);

		positiveButton.setVisibility(View.GONE);
		negativeButton.setVisibility(View.GONE);

		// The panel is hidden as well, so a dialog without button text shows no empty button
		// strip; setPositiveText is what makes it visible again.
		buttonPanel.setVisibility(View.GONE);
	}

	public static ConfirmDialog create(Context context) {
		ConfirmDialog dialog=new ConfirmDialog(context);
		dialog.setCancelable(false);

		return dialog;
	}

	public void setPositiveListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}

	public void setPositiveText(String text) {
		// Null leaves both the button and its panel hidden, which gives a dialog with no action
		// button.
		if(text == null) return;

		buttonPanel.setVisibility(View.VISIBLE);
		positiveButton.setVisibility(View.VISIBLE);
		positiveButton.setText(text);
	}

	public void setMessage(String msg) {
		// Unlike setPositiveText, null here actively hides the message, so it can clear a message
		// set earlier.
		if(msg == null) {
			messageText.setVisibility(View.GONE);
		}else {
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs once the content view is set and replaces the theme's window size so the window
		// fits the inflated layout.
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(layoutParams);
	}
}
