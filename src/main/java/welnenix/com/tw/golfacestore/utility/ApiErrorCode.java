package welnenix.com.tw.golfacestore.utility;

import android.content.Context;

import welnenix.com.tw.golfacestore.R;

/**
 * Turns a status code from the server (or a payment status) into a message for the user.
 */
public class ApiErrorCode {

    /**
     * Returns null for a code without a message of its own.
     */
    public static String getErrorMsg(Context context, String code) {
        // A null code gets the same null answer as an unknown one, instead of a
        // NullPointerException from switching on null.
        if (code == null) {
            return null;
        }
        // Codes match exactly and case-sensitively, so "putchase_other" and "913_FOR_ORDER_PAY"
        // must arrive spelled as here.
        switch (code) {
            case "603":
                return context.getString(R.string.api_error_603);
            case "604":
                return context.getString(R.string.api_error_604);
            case "913_FOR_ORDER_PAY":
                return context.getString(R.string.api_error_913_for_order_pay);
            case "923":
                return context.getString(R.string.api_error_923);
            case "10003":
                return context.getString(R.string.api_error_10003);
            case "10023":
                return context.getString(R.string.api_error_10023);
            case "putchase_other":
                return context.getString(R.string.api_error_purchase_other);
            default:
                return null;
        }
    }
}
