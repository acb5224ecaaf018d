/*
 * Keeps one shared loading dialog in a static field so any screen can show and hide it through
 * static calls without holding a reference. showLoading creates the instance on demand and shows
 * it under the tag "loading". dismissLoading, or the dialog's own onDismiss, clears the field.
 * isShowing reports whether the field is set, not whether a window is actually on screen.
 */
package app.booking;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import welnenix.com.tw.golfacestore.R;

public class LoadingDialog extends DialogFragment {
	/**
	 * Shared by all callers; null means no loading dialog is tracked, and both dismissLoading and
	 * onDismiss reset it.
	 */
	static LoadingDialog instance;
	private String title;
	private String message;

	public static LoadingDialog getInstance() {
		if(instance == null)
			instance = new LoadingDialog();
		return instance;
	}

	public static void showLoading(FragmentManager fm) {
		showLoading(fm, null);
	}

	public static void showLoading(FragmentManager fm, String msg) {
		getInstance();
		// setMessage ignores null, so showLoading(fm) keeps any message already on the instance
		// and otherwise uses the default picked in initDialog.
		instance.setMessage(msg);

		instance.show(fm, "loading");
	}

	public static void dismissLoading() {
		if(instance != null) instance.dismiss();

		// Cleared even when no instance existed, so calling this twice does nothing the second
		// time.
		instance = null;
	}

	public static boolean isShowing() {
		return (instance != null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initDialog();
	}

	private void initDialog() {
		int style = DialogFragment.STYLE_NO_TITLE;
		int theme = android.R.style.ThemeOverlay_Material_Dialog;
		setStyle(style, theme);

		// Non-cancelable, so it stays until code dismisses it.
		setCancelable(false);

		// The default only applies when no message was set before onCreate; showLoading sets the
		// message before show attaches the fragment, so a caller's text wins.
		if(message == null) message = getActivity().getString(R.string.loading_done);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_loading_dialog, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if(title != null) {
			TextView titleText = (TextView) view.findViewById(R.id.title_text);
			titleText.setText(title);
			titleText.setVisibility(View.VISIBLE);
		}

		// A null message leaves whatever text the layout declares.
		if(message != null) {
			TextView msgText = (TextView) view.findViewById(R.id.message_text);
			msgText.setText(message);
		}
	}

	@Override
	public void dismiss() {
		// Dismissing with state loss lets dismissLoading run after the host activity has saved its
		// state without throwing.
		super.dismissAllowingStateLoss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void show(FragmentManager fm, String tag) {
		try {
			// If show throws IllegalStateException, the exception is dropped and the static
			// instance stays assigned until dismissLoading clears it.
			super.show(fm, tag);
		}catch(IllegalStateException e) {
			// failures to show are ignored
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	public void setMessage(String msg) {
		if(msg == null) return;

		this.message = msg;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Clears the shared field however the dialog closes, so the next showLoading builds a
		// fresh instance.
		LoadingDialog.instance = null;
	}
}
