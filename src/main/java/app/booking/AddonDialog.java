/*
 * Lets the user set a quantity for one add-on product and then either confirm with the purchase
 * button or leave. newInstance stores the product, its list index, the starting count, a course
 * name and a sale item id as arguments. onCreate reads them back, or reads the same keys from
 * saved state, and onCreateView fills in the title, price, HTML description and count. One click
 * listener serves both count buttons and the purchase button. It tells a QuantityListener about
 * each change and about the final count on dismissal, and each step also sends an event through
 * MixpanelUtility.
 */
package app.booking;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.Product;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;

import java.io.Serializable;

public class AddonDialog extends DialogFragment {

    private static final String TAG = "AddonDialog";

    /**
     * The same keys serve the arguments and the saved state, so onCreate reads either bundle the
     * same way.
     */
    private static final String ARG_PRODUCT_INDEX = "ARG_PRODUCT_INDEX";
    private static final String ARG_ADD_ON_PRODUCT = "ARG_ADD_ON_PRODUCT";
    private static final String ARG_PRODUCT_COUNT = "ARG_PRODUCT_COUNT";
    private static final String ARG_COURSE_NAME = "ARG_COURSE_NAME";
    private static final String ARG_SALE_ITEM_ID = "ARG_SALE_ITEM_ID";

    /**
     * The listener is kept only in this field and is not saved with the state, so the host must
     * call setListener again after the dialog is recreated.
     */
    private QuantityListener listener;

    /**
     * Passed back unchanged in every listener call so the host knows which product row changed.
     */
    private int productIndex;
    private Product product;
    private int count;
    private TextView countView;
    private String courseName;
    private String saleItemId;
    /**
     * Set only by the purchase button; it is not saved, so it is false again after recreation.
     */
    private boolean purchased;

    /**
     * onQuantityChanged follows each accepted count press; onClosed comes once per dismissal,
     * whether or not purchase was pressed.
     */
    public interface QuantityListener {
        void onQuantityChanged(int index, int count);

        void onClosed(int index, int count);
    }

    /**
     * Shows the current count as plain text, e.g. a count of 3 shows "3". countView must already
     * be assigned, and onCreateView does that before its first call.
     */
    private void updateCountText() {

        int subtotal;

        subtotal = count * product.getAddonPrice();

        String subtotalText = WelnenixUtility.getLocaleCurrencyFormat(subtotal);
        subtotalText = "" + count;
        countView.setText(subtotalText);
    }

    /**
     * The view id picks the branch; any other id does nothing.
     */
    private final View.OnClickListener countButtonListener =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    switch (v.getId()) {

                        case R.id.addon_dialog_add_count_text:

                            // 減少數量
                            if (count == 0) {
                                // At zero the press is ignored: there is no text refresh, no
                                // listener call and no event, so the count never goes below zero.
                                break;
                            }

                            // 更新數量
                            count--;
                            // The text is refreshed before the listener hears the value; e.g. from
                            // 2, one press shows 1 and calls onQuantityChanged(index, 1).
                            updateCountText();

                            // 通知外部
                            if (listener != null) {
                                listener.onQuantityChanged(productIndex, count);
                            }

                            // 紀錄行為
                            MixpanelUtility.trackAddonWindowAction(
                                    getActivity().getApplication(),
                                    "Tickets Addon Add Clicked",
                                    product.getName(),
                                    count,
                                    courseName,
                                    saleItemId,
                                    null
                            );

                            break;

                        case R.id.addon_dialog_sub_count_text:

                            // 增加數量
                            count++;
                            // There is no guard here: each press adds one and then takes the same
                            // refresh, notify and track steps.
                            updateCountText();

                            // 通知外部
                            if (listener != null) {
                                listener.onQuantityChanged(productIndex, count);
                            }

                            // 紀錄行為
                            MixpanelUtility.trackAddonWindowAction(
                                    getActivity().getApplication(),
                                    "Tickets Addon Reduce Clicked",
                                    product.getName(),
                                    count,
                                    courseName,
                                    saleItemId,
                                    null
                            );

                            break;

                        case R.id.addon_dialog_purchase_button:

                            // Must be set before dismiss(), since onDismiss reads it to report
                            // "BUTTON" instead of "BACK".
                            purchased = true;

                            // 關閉 dialog
                            dismiss();

                            break;
                    }
                }
            };

    /**
     * Keeping the inputs in the arguments bundle lets them survive recreation; the Product is
     * stored serialized and read back by a cast.
     */
    public static AddonDialog newInstance(
            int productIndex,
            Product product,
            int count,
            String courseName,
            String saleItemId) {

        AddonDialog f = new AddonDialog();

        Bundle args = new Bundle();

        args.putInt(ARG_PRODUCT_INDEX, productIndex);
        args.putSerializable(ARG_ADD_ON_PRODUCT, product);
        args.putInt(ARG_PRODUCT_COUNT, count);
        args.putString(ARG_COURSE_NAME, courseName);
        args.putString(ARG_SALE_ITEM_ID, saleItemId);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(0, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);

        // A null saved state means a first creation, so the arguments supply the values. After
        // recreation the saved state wins because it holds the count the user changed. The open
        // event below is tracked in both cases, so it is sent again on each recreation.
        if (savedInstanceState == null) {
            // 從 arguments 取得 index 及 data
            productIndex = getArguments().getInt(ARG_PRODUCT_INDEX);
            Serializable object = getArguments().getSerializable(ARG_ADD_ON_PRODUCT);
            if (object != null) {
                product = (Product) object;
            }
            count = getArguments().getInt(ARG_PRODUCT_COUNT);
            courseName = getArguments().getString(ARG_COURSE_NAME);
            saleItemId = getArguments().getString(ARG_SALE_ITEM_ID);

        } else {
            // Recover from state bundle
            productIndex = savedInstanceState.getInt(ARG_PRODUCT_INDEX);
            product = (Product) savedInstanceState.getSerializable(ARG_ADD_ON_PRODUCT);
            count = savedInstanceState.getInt(ARG_PRODUCT_COUNT);
            courseName = savedInstanceState.getString(ARG_COURSE_NAME);
            saleItemId = savedInstanceState.getString(ARG_SALE_ITEM_ID);
        }

        // 紀錄 dialog 開啟行為
        MixpanelUtility.trackAddonWindowAction(
                getActivity().getApplication(),
                "Tickets Spec Detail Clicked",
                product.getName(),
                count,
                courseName,
                saleItemId,
                null
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = null;

        contentView = inflater.inflate(R.layout.addon_dialog_content_view, container, false);

        // 標題
        TextView textView = contentView.findViewById(R.id.addon_dialog_title_text_view);
        textView.setText(product.getName());

        // 價格
        textView = contentView.findViewById(R.id.addon_dialog_price_text_view);
        // price_format receives the add-on price already formatted for the locale.
        String format = getString(R.string.price_format);
        String priceText = String.format(
                format,
                WelnenixUtility.getLocaleCurrencyFormat(product.getAddonPrice())
        );
        textView.setText(priceText);

        // 介紹
        WebView webView = contentView.findViewById(R.id.addon_dialog_description_web_view);
        // A plain WebViewClient keeps pages opened from the description inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 自動縮減字體避免文字過大
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        String descriptionHtml = product.getDescription();
        Log.v(TAG, "description = " + descriptionHtml);
        // A null description leaves the WebView blank; otherwise the HTML goes through
        // getResizeHtmlData and is loaded as UTF-8 with no base URL.
        if (descriptionHtml != null) {

            // 修正 html 字串
            descriptionHtml = WelnenixUtility.getResizeHtmlData(descriptionHtml);
            webView.loadDataWithBaseURL(null, descriptionHtml, "text/html", "UTF-8", null);
        }

        // 購買按鈕
        contentView.findViewById(R.id.addon_dialog_purchase_button).setOnClickListener(countButtonListener);

        // 減數量按鈕
        contentView.findViewById(R.id.addon_dialog_add_count_text).setOnClickListener(countButtonListener);

        // 加數量按鈕
        contentView.findViewById(R.id.addon_dialog_sub_count_text).setOnClickListener(countButtonListener);

        // 數量
        countView = contentView.findViewById(R.id.addon_dialog_count_text_view);
        // This is the first write to countView, right after it is found; it shows the count read
        // in onCreate.
        updateCountText();

        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 重要的資料應該放到 state bundle
        outState.putInt(ARG_PRODUCT_INDEX, productIndex);
        // count here is the live value, e.g. a dialog opened at 1 and raised to 4 comes back at 4.
        outState.putSerializable(ARG_ADD_ON_PRODUCT, product);
        outState.putInt(ARG_PRODUCT_COUNT, count);
        outState.putString(ARG_COURSE_NAME, courseName);
        outState.putString(ARG_SALE_ITEM_ID, saleItemId);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // purchased is set only by the purchase branch and then gives "BUTTON"; any other
        // dismissal reports "BACK".
        if (listener != null) {
            listener.onClosed(productIndex, count);
        }

        // 紀錄
        MixpanelUtility.trackAddonWindowAction(
                getActivity().getApplication(),
                "Tickets Addon Window Closed",
                product.getName(),
                count,
                courseName,
                saleItemId,
                purchased ? "BUTTON" : "BACK"
        );
    }

    /**************************************************************/
    /** Setter */
    /**************************************************************/

    public void setListener(QuantityListener listener) {
        // Replaces any earlier listener; null turns the callbacks off, as each call site checks
        // for null.
        this.listener = listener;
    }
}
