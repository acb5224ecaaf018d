// Stand-in for tech.cherri.tpdirect.api.TPDCard of the TapPay Direct SDK (no registry serves it).
package tech.cherri.tpdirect.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;

import tech.cherri.tpdirect.callback.TPDTokenFailureCallback;
import tech.cherri.tpdirect.callback.TPDTokenSuccessCallback;
import tech.cherri.tpdirect.model.TPDCardInfo;
import tech.cherri.tpdirect.model.TPDMerchantReferenceInfo;

/**
 * Asks for a prime (a one-time card token) for the card it is given. The card is checked first:
 * number (brand from its prefix, length for that brand, Luhn), expiry (month 1-12, not past) and
 * CCV (3-4 digits). There is no TapPay server here, so even a good card gets no prime and the
 * failure callback answers, unless a test has called setTestPrime.
 */
public class TPDCard {
    /** Status for card data that fails the checks. */
    private static final int STATUS_INVALID_CARD = 1;
    /** Status when no prime can be had, as the SDK reports an unreachable server. */
    private static final int STATUS_NO_PRIME = -3;

    private static String testPrime;

    private final StringBuffer cardNumber;
    private final StringBuffer dueMonth;
    private final StringBuffer dueYear;
    private final StringBuffer ccv;
    private TPDTokenSuccessCallback successCallback;
    private TPDTokenFailureCallback failureCallback;

    public TPDCard(Context context, StringBuffer cardNumber, StringBuffer dueMonth,
                   StringBuffer dueYear, StringBuffer ccv) {
        this.cardNumber = cardNumber;
        this.dueMonth = dueMonth;
        this.dueYear = dueYear;
        this.ccv = ccv;
    }

    /**
     * Test hook: from now on a card that passes the checks gets this prime; null (the start
     * state) makes every request fail again.
     */
    public static void setTestPrime(String prime) {
        testPrime = prime;
    }

    public TPDCard onSuccessCallback(TPDTokenSuccessCallback callback) {
        successCallback = callback;
        return this;
    }

    public TPDCard onFailureCallback(TPDTokenFailureCallback callback) {
        failureCallback = callback;
        return this;
    }

    /** Answers on the main thread, later, as the SDK does after its network call. */
    public void createToken(String geoLocation) {
        String number = String.valueOf(cardNumber);
        final int status;
        final String message;
        if (!isCardNumberValid(number)) {
            status = STATUS_INVALID_CARD;
            message = "Invalid card number";
        } else if (!isExpiryValid(String.valueOf(dueMonth), String.valueOf(dueYear))) {
            status = STATUS_INVALID_CARD;
            message = "Invalid expiry date";
        } else if (ccv == null || !ccv.toString().matches("\\d{3,4}")) {
            status = STATUS_INVALID_CARD;
            message = "Invalid CCV";
        } else if (testPrime == null) {
            status = STATUS_NO_PRIME;
            message = "No TapPay server: no prime";
        } else {
            final String prime = testPrime;
            // Derived here from the card number's hash; the real SDK receives the card identifier
            // from TapPay's server.
            final String cardIdentifier = Integer.toHexString(number.hashCode());
            post(() -> {
                if (successCallback != null) {
                    successCallback.onSuccess(prime, new TPDCardInfo(), cardIdentifier,
                            new TPDMerchantReferenceInfo());
                }
            });
            return;
        }
        post(() -> {
            if (failureCallback != null) {
                failureCallback.onFailure(status, message);
            }
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** The brand comes from the prefix; each brand TapPay takes has its own length. */
    private static boolean hasBrandLength(String number) {
        int length = number.length();
        if (number.startsWith("34") || number.startsWith("37")) return length == 15; // American Express
        if (number.startsWith("62")) return length >= 16 && length <= 19;            // UnionPay
        if (number.startsWith("4")) return length == 16;                             // Visa
        if (length < 4) return false;
        int prefix = Integer.parseInt(number.substring(0, 4));
        boolean masterCard = (prefix >= 5100 && prefix <= 5599) || (prefix >= 2221 && prefix <= 2720);
        boolean jcb = prefix >= 3528 && prefix <= 3589;
        return (masterCard || jcb) && length == 16;
    }

    private static boolean isCardNumberValid(String number) {
        if (!number.matches("\\d+") || !hasBrandLength(number)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** Month "7" or "07", year "27" or "2027"; the card is good through the end of that month. */
    private static boolean isExpiryValid(String month, String year) {
        if (!month.matches("\\d{1,2}") || !year.matches("\\d{2}|\\d{4}")) {
            return false;
        }
        int mm = Integer.parseInt(month);
        int yyyy = Integer.parseInt(year) + (year.length() == 2 ? 2000 : 0);
        if (mm < 1 || mm > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return yyyy > thisYear || (yyyy == thisYear && mm >= now.get(Calendar.MONTH) + 1);
    }
}
