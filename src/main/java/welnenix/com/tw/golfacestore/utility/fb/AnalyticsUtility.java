/*
 * Reports a completed order purchase to both Firebase Analytics and the Facebook app events
 * logger. registerAnalytics must run first, because the nested sender classes read the two static
 * clients through the getters and call them without null checks. The public logPurchase fixes the
 * currency to that of Locale.TAIWAN; the private one checks the order, builds a JSON content
 * string through PurchaseInfoAnalytic, parses the price and passes the same values to each sender,
 * which maps them to its own parameter keys.
 */
package welnenix.com.tw.golfacestore.utility.fb;

import com.facebook.appevents.AppEventsLogger;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class AnalyticsUtility {
    private static final String TAG = AnalyticsUtility.class.getCanonicalName();
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static AppEventsLogger mFacebookLogger;

    static String getTag() {
        return TAG;
    }

    static AppEventsLogger getFacebookLogger() {
        return mFacebookLogger;
    }

    static FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    /**
     * 通知 firebase 與 facebook 佔存 Purchase 事件
     */
    public static void logPurchase(OrderInfo orderInfo) {
        // Locale.TAIWAN yields the TWD currency code.
        logPurchase(Currency.getInstance(Locale.TAIWAN), orderInfo);
    }

    /**
     * 註冊 facebook 與 firebase Analytics service
     */
    public static void registerAnalytics(Context context) {
        Log.v(TAG, "registerAnalytics");

        // The Facebook logger is created once and kept across calls, while the Firebase instance
        // is fetched again on every call.
        if (null == mFacebookLogger)
            mFacebookLogger = AppEventsLogger.newLogger(context);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    private static void logPurchase(Currency currency, final OrderInfo orderInfo) {
        // A null order, currency or order number ends the call without sending either event.
        if (orderInfo == null || currency == null)
            return;

        if (orderInfo.getOrderNumber() == null)
            return;

        int price = 0;

        String jsonOrderInfo = "";
        // Every space is removed from the formatted tee-off date, weekday and time string.
        String fullTimeFormat = WelnenixUtility
                .timeFormat(orderInfo.getTeeOffDate(), orderInfo.getTeeOffWeekday(), orderInfo.getTeeOffTime())
                .replace(" ", "");

        Gson gson = new Gson();
        // The order is serialised and parsed back as PurchaseInfoAnalytic, so only JSON keys named
        // courseName or teeOfDateFullFormat survive; every other order field is left out of the
        // content string.
        jsonOrderInfo = gson.toJson(orderInfo);

        // 將 Json String 再轉成 PurchaseInfoAnalytic
        PurchaseInfoAnalytic purchaseInfo = gson.fromJson(jsonOrderInfo, PurchaseInfoAnalytic.class);
        // Set after parsing, so the formatted string overrides any teeOfDateFullFormat value
        // carried over from the order JSON.
        purchaseInfo.setTeeOfDateFullFormat(fullTimeFormat);

        // 再將 purchaseInfo 轉成 json string，給 firebase 與 facebook analytics 使用
        jsonOrderInfo = gson.toJson(purchaseInfo);

        Log.v(TAG, "content jsonOrderData = " + jsonOrderInfo);

        String priceString = orderInfo.getOrderPrice();
        // A null price leaves price at 0 and both events are still sent; "1200" becomes 1200,
        // while "1200.5" or "abc" throws, prints the trace and sends nothing.
        if (priceString != null) {
            try {
                price = Integer.parseInt(priceString);
            } catch (Exception exception) {
                exception.printStackTrace();
                return;
            }
        }

        Log.v(TAG, "price = " + price);

        String orderNumber = orderInfo.getOrderNumber();
        String type = orderInfo.getSpecName();

        // 把 json string 傳給 Firebase 分析
        firebaseAnalytics.sendPurchase(jsonOrderInfo, orderNumber, type, price, currency);

        // 把 json string 傳給 Facebook 分析
        facebookAnalytics.sendPurchase(jsonOrderInfo, orderNumber, type, price, currency);
    }

    private static class firebaseAnalytics {
        static void sendPurchase(String content,
                                 String orderNumber,
                                 String type,
                                 int price,
                                 Currency currency) {

            logPurchase(content, orderNumber, type, price, currency);
        }

        private static void logPurchase(String content,
                                        String orderNumber,
                                        String type,
                                        int price,
                                        Currency currency) {

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT, content);
            params.putString(FirebaseAnalytics.Param.ITEM_ID, orderNumber);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
            params.putString(FirebaseAnalytics.Param.CURRENCY, currency.getCurrencyCode());
            // The int price is widened to double for Firebase's VALUE parameter.
            params.putDouble(FirebaseAnalytics.Param.VALUE, price);

            Log.v(getTag(), "firebaseLogPurchase orderNumber = " + orderNumber);
            getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.PURCHASE, params);
        }
    }

    private static class facebookAnalytics {
        static void sendPurchase(String content,
                                 String orderNumber,
                                 String type,
                                 int price,
                                 Currency currency) {

            logPurchase(content, orderNumber, type, price, currency);
        }

        private static void logPurchase(String content,
                                        String orderNumber,
                                        String type,
                                        int price,
                                        Currency currency) {

            // Uses literal Facebook parameter keys; the price is not in the bundle but goes as the
            // BigDecimal purchase amount alongside the currency.
            Bundle params = new Bundle();
            params.putString("fb_content", content);
            params.putString("fb_content_id", orderNumber);
            params.putString("fb_content_type", type);
            params.putString("fb_currency", currency.getCurrencyCode());

            Log.v(getTag(), "facebookLogPurchase orderNumber = " + orderNumber);
            getFacebookLogger().logPurchase(BigDecimal.valueOf(price), currency, params);
        }
    }
}
