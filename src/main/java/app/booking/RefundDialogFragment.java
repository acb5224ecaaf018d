/*
 * A dialog that shows the three refund stages of one order: each stage's rule lines and refund
 * fee, which stage is current, and when each stage ends. The end times are counted back from the
 * tee-off time. The order arrives in the fragment arguments through newInstance and is restored
 * from saved state after recreation. onCreate must therefore set orderInfo before onViewCreated
 * reads it.
 */
package app.booking;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.custom_view.RefundStageView;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RefundDialogFragment extends DialogFragment {

    private static final String TAG = "RefundDialogFragment";

    /**
     * The arguments bundle and the saved-state bundle both use this key.
     */
    private static final String ARG_ORDER_INFO = "ARG_TICKET_RECORD";

    private OrderInfo orderInfo;

    /**
     * The framework calls this no-argument constructor when it recreates the fragment, so all
     * state comes from the bundles and not from constructor parameters.
     */
    public RefundDialogFragment() {

    }

    public static RefundDialogFragment newInstance(OrderInfo orderInfo) {
        RefundDialogFragment fragment = new RefundDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ORDER_INFO, orderInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dialog style without a frame
        setStyle(DialogFragment.STYLE_NO_FRAME,
                android.R.style.Theme_Holo_Light_Dialog_MinWidth);

        // On first creation the order comes from the arguments. After recreation it comes from the
        // bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            orderInfo = (OrderInfo) getArguments().getSerializable(ARG_ORDER_INFO);
        } else {
            orderInfo = (OrderInfo) savedInstanceState.getSerializable(ARG_ORDER_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_refund_dialog, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(ARG_ORDER_INFO, orderInfo);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Indexes 0, 1 and 2 hold the fees of stages one to three, so the list needs at least
        // three entries. nowStep 0, 1 or 2 highlights that stage, and any other value highlights
        // none.
        ArrayList<Integer> refundFeePrice = orderInfo.getRefundFeePrice();
        int nowStep = orderInfo.getNowStep();

        String cancelBook = getString(R.string.cancel_book);
        String tag1 = getString(R.string.stage_rule_notice1);
        String tag2 = getString(R.string.stage_rule_notice3);

        RefundStageView refundTag1 = (RefundStageView)view.findViewById(R.id.refundTag1);
        ArrayList<String> tagContent1 = new ArrayList<>();
        tagContent1.add(cancelBook);
        tagContent1.add(tag1);

        // The tag2 notice line is added only for orders whose players can be changed. The same
        // check is repeated for each stage.
        if (orderInfo.isPlayerChangeable()) {
            tagContent1.add(tag2);
        }

        String refundPrice1 = String.format(
                getString(R.string.stage_rule_notice2),
                WelnenixUtility.getLocaleCurrencyFormat(refundFeePrice.get(0)));

        tagContent1.add(refundPrice1);
        refundTag1.setStageContent(tagContent1);
        if (nowStep == 0) {
            refundTag1.setHighlighted();
        }

        RefundStageView refundTag2 = (RefundStageView)view.findViewById(R.id.refundTag2);
        ArrayList<String> tagContent2 = new ArrayList<>();
        tagContent2.add(cancelBook);
        tagContent2.add(tag1);

        if (orderInfo.isPlayerChangeable()) {
            tagContent2.add(tag2);
        }

        String refundPrice2 = String.format(
                getString(R.string.stage_rule_notice2),
                WelnenixUtility.getLocaleCurrencyFormat(refundFeePrice.get(1)));

        tagContent2.add(refundPrice2);
        refundTag2.setStageContent(tagContent2);
        if (nowStep == 1) {
            refundTag2.setHighlighted();
        }

        // Unlike the first two stages, the third stage does not list the tag1 notice.
        RefundStageView refundTag3 = (RefundStageView)view.findViewById(R.id.refundTag3);
        ArrayList<String> tagContent3 = new ArrayList<>();
        tagContent3.add(cancelBook);

        if (orderInfo.isPlayerChangeable()) {
            tagContent3.add(tag2);
        }
        String refundPrice3 = String.format(
                getString(R.string.stage_rule_notice2),
                WelnenixUtility.getLocaleCurrencyFormat(refundFeePrice.get(2)));
        tagContent3.add(refundPrice3);
        refundTag3.setStageContent(tagContent3);
        if (nowStep == 2) {
            refundTag3.setHighlighted();
        }

        String teeOffDate = orderInfo.getTeeOffDate();
        String teeOffTime = orderInfo.getTeeOffTime();
        String teeOffWeekday = orderInfo.getTeeOffWeekday();

        TextView tvPrimaryTeeOffTime = (TextView)view.findViewById(R.id.tvPrimaryTeeOffTime);
        tvPrimaryTeeOffTime.setText(WelnenixUtility.timeFormat(teeOffDate, teeOffWeekday, teeOffTime));

        Date stage1Date;
        Date stage2Date;
        Date localDate;

        // The pattern must match the date, a space and the time joined below, with minutes but no
        // seconds.
        DateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm", Locale.getDefault());
        String playTimeText = teeOffDate + " " + teeOffTime;
        try {
            localDate = dateFormat.parse(playTimeText);
            Log.v(TAG, "date = " + localDate);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(localDate);
            // Six hours are subtracted first and then 42 more, so stage two ends 6 hours before
            // tee-off and stage one ends 48 hours before it. For an 18:00 tee-off, stage two ends
            // at 12:00 the same day and stage one at 18:00 two days earlier. Stage three ends at
            // tee-off itself.
            calendar.add(Calendar.HOUR_OF_DAY, -6);
            stage2Date = calendar.getTime();

            calendar.add(Calendar.HOUR_OF_DAY, -42);
            stage1Date = calendar.getTime();

            Log.v(TAG, "stage2Date = " + stage2Date + " , stage1Date = " + stage1Date);

            String stage1Text = dateFormat.format(stage1Date);
            String stage2Text = dateFormat.format(stage2Date);
            String localDateText = dateFormat.format(localDate);

            Log.v(TAG, "stage1Text = " + stage1Text + " , stage2Text = " + stage2Text);

            TextView tvStage1EndTime = (TextView)view.findViewById(R.id.tvStage1EndTime);
            tvStage1EndTime.setText(String.format(getString(R.string.stage_rule_end_time), stage1Text));

            TextView tvStage2EndTime = (TextView)view.findViewById(R.id.tvStage2EndTime);
            tvStage2EndTime.setText(String.format(getString(R.string.stage_rule_end_time), stage2Text));

            TextView tvStage3EndTime = (TextView)view.findViewById(R.id.tvStage3EndTime);
            tvStage3EndTime.setText(String.format(getString(R.string.stage_rule_end_time), localDateText));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

}
