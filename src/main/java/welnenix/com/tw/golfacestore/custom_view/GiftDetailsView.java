/*
 * Shows a gift's transfer history as up to two rows, one for the sender (the latest record) and
 * one for the receiver (the last record). setTransfers picks which records to show and their
 * order, and addRecordView inflates each row and appends it to the LinearLayout inflated at
 * construction. With both records, the rows are ordered by their parsed transfer times; with one,
 * its row is added only when its username is non-null; with none, the record layout is hidden.
 * Rows are appended on each call, never replaced.
 */
package welnenix.com.tw.golfacestore.custom_view;

import app.image.ImageOptions;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.TransferContent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GiftDetailsView extends FrameLayout {
	private static final String TAG = GiftDetailsView.class.getName();

	private Activity activity;

	public GiftDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (isInEditMode()) {
			return;
		}

		inflateLayout(context);
	}

	/**
	 * The cast requires the hosting context to be an Activity, since rows are inflated and images
	 * loaded with it.
	 */
	private void inflateLayout(Context context) {
		activity = (Activity) context;

		if (activity != null) {
			LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.view_gift_details, null);
			if (view != null) {
				addView(view);
			}
		}
	}

	/**
	 * isLastUser picks the receiver label, background and "transfer to" text; otherwise the row
	 * reads as the sender's, with "transfer from".
	 */
	private void addRecordView(boolean isLastUser, TransferContent transferData) {
		LayoutInflater layoutInflater = LayoutInflater.from(activity);

		View recordView = layoutInflater.inflate(R.layout.item_gift_record, null);
		TextView txtTransferTime = recordView.findViewById(R.id.txt_transfer_time);
		TextView txtTransferRole = recordView.findViewById(R.id.txt_transfer_role);
		ImageView imgAvatar = recordView.findViewById(R.id.img_avatar);
		TextView txtTransferUser = recordView.findViewById(R.id.txt_transfer_user);

		final String transferTime = transferData.getTransferTime();
		final String realName = transferData.getRealName();
		final String userImage = transferData.getUserImage();

		txtTransferTime.setText(transferTime);

		String fullName;
		if (isLastUser) {
			txtTransferRole.setText(activity.getString(R.string.receiver));
			txtTransferRole.setBackgroundResource(R.drawable.bg_received_button);

			fullName = String.format(activity.getString(R.string.transfer_to), realName);

		} else {
			txtTransferRole.setText(activity.getString(R.string.sender));
			txtTransferRole.setBackgroundResource(R.drawable.bg_sent_button);

			fullName = String.format(activity.getString(R.string.transfer_from), realName);
		}

		txtTransferUser.setText(fullName);

		// A null image URL falls back to a default account icon; both paths are cropped to a
		// circle.
		if (userImage == null) {
			Glide.with(activity)
					.load(R.drawable.ic_account_circle_white_24dp)
					.apply(new ImageOptions().circleCrop())
					.into(imgAvatar);
		} else {
			Glide.with(activity)
					.load(userImage)
					.apply(new ImageOptions().circleCrop())
					.into(imgAvatar);
		}

		// Child 0 is the LinearLayout added in inflateLayout; it is made visible as each row is
		// appended.
		LinearLayout linearLayout = (LinearLayout) getChildAt(0);
		linearLayout.setVisibility(VISIBLE);
		linearLayout.addView(recordView);
	}

	/**
	 * Both records must be non-null for time ordering; a single record is shown only if its
	 * username is non-null.
	 */
	public void setTransfers(TransferContent transferDataLatest, TransferContent transferDataLast) {
		if (transferDataLatest == null && transferDataLast == null) {
			findViewById(R.id.gift_record_layout).setVisibility(GONE);
			return;
		}

		if (transferDataLatest != null && transferDataLast != null) {
			String time = transferDataLatest.getTransferTime();
			String time2 = transferDataLast.getTransferTime();

			// Both times must match "yyyy-MM-dd HH:mm" in the default locale, or the catch below
			// applies.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
			try {
				Date latestDate = format.parse(time);
				Date lastDate = format.parse(time2);
				// A later latest time puts the sender row first and the receiver row below it.
				if (latestDate.after(lastDate)) {
					Log.v(TAG, "last.after(next)");
					addRecordView(false, transferDataLatest);
					addRecordView(true, transferDataLast);
				} else if (latestDate.before(lastDate)) {
					Log.v(TAG, "last.before(next)");
					addRecordView(true, transferDataLast);
					addRecordView(false, transferDataLatest);
				} else {
					Log.v(TAG, "else");
					addRecordView(true, transferDataLast);
					addRecordView(false, transferDataLatest);
				}

			} catch (ParseException e) {
				e.printStackTrace();
				// When a time can't be parsed, the rows fall back to receiver first, then sender.
				addRecordView(true, transferDataLast);
				addRecordView(false, transferDataLatest);
			}
		} else {
			if (transferDataLast != null) {
				String lastUserName = transferDataLast.getUsername();
				Log.v(TAG, "nextUsername = " + lastUserName);
				if (lastUserName != null) {
					addRecordView(true, transferDataLast);
				}
			}

			if (transferDataLatest != null) {
				String latestUsername = transferDataLatest.getUsername();
				Log.v(TAG, "tmpLastUser lastUsername = " + latestUsername);
				if (latestUsername != null) {
					addRecordView(false, transferDataLatest);
				}
			}
		}
	}

}
