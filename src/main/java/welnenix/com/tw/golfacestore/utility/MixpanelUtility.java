/*
 * Turns the store app's domain objects (orders, sale items, courses, search conditions, banners,
 * ads, user details) into Mixpanel analytics events and People profile updates. Each public
 * tracker fills two parallel lists, property keys and their values, and hands them to the private
 * list-based trackActionWithData. That method resolves the MixpanelAPI held by the Application,
 * packs the pairs into a JSONObject and sends the event. The class keeps no state beyond a log
 * tag, and a few index-to-label helpers turn UI page or option positions into the strings sent as
 * property values.
 */
package welnenix.com.tw.golfacestore.utility;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import welnenix.com.tw.golfacestore.WelnenixStoreApp;
import welnenix.com.tw.golfacestore.api.data_class.Addon;
import welnenix.com.tw.golfacestore.api.data_class.Ads;
import welnenix.com.tw.golfacestore.api.data_class.Banner;
import welnenix.com.tw.golfacestore.api.data_class.CourseInfo;
import welnenix.com.tw.golfacestore.api.data_class.EventInfo;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;
import welnenix.com.tw.golfacestore.api.data_class.UserInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static methods; every tracker takes the Application so it can reach the
 * Mixpanel instance through getMixpanelApi.
 */
public class MixpanelUtility {

    /**
     * Used only by the verbose Log.v calls in the refund and ad trackers; getMixpanelApi logs
     * under its own literal tag.
     */
    private final static String TAG = MixpanelUtility.class.getName();

    /**
     * Maps the page a login or registration started from to the label sent as register_from by
     * trackRegisterAction; any index other than 0, 1 or 2 yields an empty string, so the property
     * is still sent, just blank.
     */
    public static String getLoginFromPageName(int fragmentIndex) {
        switch (fragmentIndex) {
            case 0:
                return "個人資料";

            case 1:
                return "購買紀錄";

            case 2:
                return "探索球場";

            default:
                return "";
        }
    }

    /**
     * Maps a refund-reason picker position 0 to 4 to its label; any other position yields an empty
     * string.
     */
    public static String getRefundReason(int position) {
        switch (position) {
            case 0:
                return "天候狀況不佳";

            case 1:
                return "身體不適";

            case 2:
                return "臨時有事不克前往";

            case 3:
                return "價格問題";

            case 4:
                return "於別的管道上購買";

            default:
                return "";
        }
    }

    /**
     * Index 1 has no label here and falls through to the empty string, as does any value outside 0
     * and 2 to 4.
     */
    public static String getSearchFromPageName(int fragmentIndex) {
        switch (fragmentIndex) {
            case 0:
                return "搜尋所有球券";

            case 2:
                return "晚鳥專區";

            case 3:
                return "早鳥專區";

            case 4:
                return "代訂/球隊團購";

            default:
                return "";
        }
    }

    /**
     * Private label lookup for the ticket purchase flow, used as the page property by both
     * trackLeaveOrderProcess overloads and trackTicketsSpecDetailClicked; index 3 is the
     * failed-result page and unknown indexes give an empty string.
     */
    private static String getTicketPageName(int ticketPageIndex) {
        switch (ticketPageIndex) {
            case 0:
                return "選擇規格";

            case 1:
                return "訂單資料";

            case 2:
                return "結帳付款";

            case 3:
                return "購買結果(失敗)";

            default:
                return "";
        }
    }

    /**
     * The cast requires the Application to be WelnenixStoreApp; any other subclass throws
     * ClassCastException. A null application is logged and returns null, which makes every tracker
     * below a silent no-op.
     */
    private static MixpanelAPI getMixpanelApi(Application application) {
        if (application == null) {
            Log.e("MixpanelUtility", "application = null");
            return null;
        } else {
            return ((WelnenixStoreApp) application).getMixpanel();
        }
    }

    /**
     * Returns null when no Application is given, so callers must check before calling People
     * methods.
     */
    public static MixpanelAPI.People getPeople(Application application) {
        MixpanelAPI mixpanelApi = getMixpanelApi(application);
        if (mixpanelApi == null) {
            return null;
        } else {
            return mixpanelApi.getPeople();
        }
    }

    public static void trackAction(Application application, String eventName) {
        MixpanelAPI mixpanelApi = getMixpanelApi(application);
        if (mixpanelApi == null) {
            return;
        }

        // Passing null properties sends the event with no custom properties, only the ones
        // Mixpanel adds itself.
        mixpanelApi.track(eventName, null);
    }

    /**
     * Single-property variant: builds a one-entry JSONObject, e.g. key "page" and value "home"
     * gives {"page":"home"}.
     */
    public static void trackActionWithData(Application application, String eventName, String key, Object value) {
        MixpanelAPI mixpanelApi = getMixpanelApi(application);
        if (mixpanelApi == null) {
            return;
        }

        JSONObject properties = new JSONObject();
        try {
            // A JSONException here is only printed; the event is still tracked, just without this
            // property.
            properties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mixpanelApi.track(eventName, properties);
    }

    // keys and values are paired by index
    private static void trackActionWithData(Application application, String eventName, ArrayList<String> keyList, ArrayList<Object> valueList) {
        MixpanelAPI mixpanelApi = getMixpanelApi(application);
        if (mixpanelApi == null) {
            return;
        }

        JSONObject properties = new JSONObject();
        // The loop is bounded by keyList, so valueList must be at least as long or get(i) throws
        // IndexOutOfBoundsException; surplus values are ignored. A repeated key keeps the later
        // value, and on Android putting a null value removes the key, so null values simply leave
        // the property out.
        for (int i=0; i < keyList.size(); i++) {
            try {
                properties.put(keyList.get(i), valueList.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mixpanelApi.track(eventName, properties);
    }

    /**
     * Updates the Mixpanel People profile from loose strings; a null username stops before
     * anything is sent, and each other null field is skipped so an existing profile value is left
     * unchanged.
     */
    public static void trackPeople(Application application,
                                   String username, String realName, String email, String phone, String gender) {
        MixpanelAPI mixpanelApi = getMixpanelApi(application);
        if (mixpanelApi == null) {
            return;
        }
        if (username == null) {
            return;
        }

        // indicate which user we're talking about
        MixpanelAPI.People people = mixpanelApi.getPeople();
        // identify must come before the set calls so the following updates are attached to this
        // username's profile.
        people.identify(username);

        if (realName != null) people.set("$name", realName);
        if (email != null) people.set("$email", email);
        // "phone" has no $ prefix, so it is stored as a custom property rather than one of
        // Mixpanel's reserved $ fields.
        if (phone != null) people.set("phone", phone);
        if (gender != null) people.set("$gender", gender);
        // Each call adds 1 to $login_count, so calling this once per login keeps the count;
        // calling it twice for one login counts two.
        people.increment("$login_count", 1.0);
    }

    /**
     * Same profile update as the string overload, but fed from a UserInfo; here every field is
     * passed to set without a null check.
     */
    public static void trackPeople(Application application, UserInfo userInfo) {
        MixpanelAPI mixpanelApi = getMixpanelApi(application);
        if (mixpanelApi == null) {
            return;
        }
        if (userInfo == null) {
            return;
        }

        // indicate which user we're talking about
        MixpanelAPI.People people = mixpanelApi.getPeople();
        people.identify(userInfo.getUsername());

        people.set("$name", userInfo.getRealName());
        people.set("$email", userInfo.getContactEmail());
        people.set("phone", userInfo.getPhoneNumber());
        people.set("$gender", userInfo.getSex());
        people.increment("$login_count", 1.0);
    }

    /**
     * success and register_from are always sent; course, enter_refer_code and refer_gift_get
     * appear only when non-null. For example pageIndex 1 with a null courseName yields keys
     * success, register_from and then only the referral keys that were given.
     */
    public static void trackRegisterAction(Application application, String eventName,
                                           String success, int pageIndex, String courseName, String referCode, String refer_gift_get) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("success");
        valueList.add(success);

        // The page index is turned into a label here, so an unmapped index sends an empty
        // register_from rather than a number.
        String loginFrom = getLoginFromPageName(pageIndex);
        keyList.add("register_from");
        valueList.add(loginFrom);

        if (courseName != null) {
            keyList.add("course");
            valueList.add(courseName);
        }

        if (referCode != null) {
            keyList.add("enter_refer_code");
            valueList.add(referCode);
        }

        if (refer_gift_get != null) {
            keyList.add("refer_gift_get");
            valueList.add(refer_gift_get);
        }

        trackActionWithData(application, eventName, keyList, valueList);
    }

    /**
     * Describes a tee-time change where the new slot is a SaleItem; orderInfo must be non-null
     * since it is dereferenced at once, while a null newSaleItem just leaves out the three new_*
     * properties.
     */
    public static void trackChangeDateAction(Application application, String eventName,
                                             OrderInfo orderInfo, SaleItem newSaleItem) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("course");
        valueList.add(orderInfo.getCourseName());
        keyList.add("objectId");
        valueList.add(orderInfo.getTicketId());
        keyList.add("tee_off_date");
        // Date and time are joined with one space, so date D and time T become the single value "D
        // T"; the same pattern is used for every tee_off_date below.
        valueList.add(orderInfo.getTeeOffDate() + " " + orderInfo.getTeeOffTime());
        keyList.add("tee_off_week_day");
        valueList.add(orderInfo.getTeeOffWeekday());
        if (newSaleItem != null) {
            keyList.add("new_tee_off_date");
            valueList.add(newSaleItem.getTeeOffDate() + " " + newSaleItem.getTeeOffTime());
            keyList.add("new_tee_off_week_day");
            valueList.add(newSaleItem.getTeeOffWeekday());
            keyList.add("new_objectId");
            valueList.add(newSaleItem.getSaleItemId());
        }

        trackActionWithData(application, eventName, keyList, valueList);
    }

    /**
     * Overload where the requested change is another OrderInfo; unlike the SaleItem version, each
     * new_* property is checked on its own, so a request with a weekday but no time sends
     * new_tee_off_week_day without new_tee_off_date.
     */
    public static void trackChangeDateAction(Application application, String eventName,
                                             OrderInfo currentOrderInfo, OrderInfo requestNewOrderInfo) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("course");
        valueList.add(currentOrderInfo.getCourseName());
        keyList.add("objectId");
        valueList.add(currentOrderInfo.getTicketId());
        keyList.add("tee_off_date");
        valueList.add(currentOrderInfo.getTeeOffDate() + " " + currentOrderInfo.getTeeOffTime());
        keyList.add("tee_off_week_day");
        valueList.add(currentOrderInfo.getTeeOffWeekday());

        if (requestNewOrderInfo != null) {
            String newDate = requestNewOrderInfo.getTeeOffDate();
            String newTime = requestNewOrderInfo.getTeeOffTime();
            // The new date is sent only when both date and time are present, so a half-filled
            // request adds no new_tee_off_date at all.
            if (newDate != null && newTime != null) {
                keyList.add("new_tee_off_date");
                valueList.add(newDate + " " + newTime);
            }

            String newWeekday = requestNewOrderInfo.getTeeOffWeekday();
            if (newWeekday != null) {
                keyList.add("new_tee_off_week_day");
                valueList.add(newWeekday);
            }

            String newTicketId = requestNewOrderInfo.getTicketId();
            if (newTicketId != null) {
                keyList.add("new_objectId");
                valueList.add(newTicketId);
            }
        }

        trackActionWithData(application, eventName, keyList, valueList);
    }

    /**
     * Sends the current and requested guest counts side by side; getPurchaseInfo must be non-null
     * because it is dereferenced for guest_number.
     */
    public static void trackChangeGuestNumberAction(Application application, String eventName,
                                                    OrderInfo orderInfo, String newGuestNumber) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("course");
        valueList.add(orderInfo.getCourseName());
        keyList.add("objectId");
        valueList.add(orderInfo.getTicketId());
        keyList.add("tee_off_date");
        valueList.add(orderInfo.getTeeOffDate() + " " + orderInfo.getTeeOffTime());
        keyList.add("tee_off_week_day");
        valueList.add(orderInfo.getTeeOffWeekday());
        keyList.add("guest_number");
        // The current count is sent as a string, e.g. 4 becomes "4", matching newGuestNumber,
        // which the caller already supplies as a string.
        valueList.add(String.valueOf(orderInfo.getPurchaseInfo().getGuestNumber()));
        keyList.add("new_guest_number");
        valueList.add(newGuestNumber);

        trackActionWithData(application, eventName, keyList, valueList);
    }

    /**
     * Sends the order's tee-time fields plus the refund fee percentage for the order's current
     * step and the chosen reason text.
     */
    public static void trackClickRefundAction(Application application, String eventName, OrderInfo orderInfo, String reason) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("course");
        valueList.add(orderInfo.getCourseName());
        keyList.add("objectId");
        valueList.add(orderInfo.getTicketId());
        keyList.add("tee_off_date");
        valueList.add(orderInfo.getTeeOffDate() + " " + orderInfo.getTeeOffTime());
        keyList.add("tee_off_week_day");
        valueList.add(orderInfo.getTeeOffWeekday());

        keyList.add("refund_fee");
        int nowStep = orderInfo.getNowStep();
        Log.v(TAG, "notStep = " + nowStep);
        // nowStep is used as an index into the order's fee-percentage list, so it must lie within
        // that list's bounds or get throws.
        int refundPercentage = orderInfo.getRefundFeePercentage().get(nowStep);
        Log.v(TAG, "percentage = " + refundPercentage);
        // Appended with a full-width percent sign: for a percentage list of [0, 10, 20] and
        // nowStep 1 the value sent is "10％".
        valueList.add(refundPercentage + "％");

        keyList.add("refund_reason");
        valueList.add(reason);

        trackActionWithData(application, eventName, keyList, valueList);
    }

    /**
     * pay_type, card_type and save_card are always added, so a null argument is dropped when the
     * JSON is built; error_code is added only for a non-null errorCode.
     */
    public static void trackPaymentAction(Application application, String eventName, OrderInfo orderInfo,
                                          String payType, String cardType, String saveCard, String errorCode) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("course");
        valueList.add(orderInfo.getCourseName());
        keyList.add("tee_off_date");
        valueList.add(orderInfo.getTeeOffDate() + " " + orderInfo.getTeeOffTime());
        keyList.add("tee_off_week_day");
        valueList.add(orderInfo.getTeeOffWeekday());
        keyList.add("objectId");
        valueList.add(orderInfo.getTicketId());

        keyList.add("pay_type");
        valueList.add(payType);
        keyList.add("card_type");
        valueList.add(cardType);
        keyList.add("save_card");
        valueList.add(saveCard);

        if (errorCode != null) {
            keyList.add("error_code");
            valueList.add(errorCode);
        }

        trackActionWithData(application, eventName, keyList, valueList);
    }

    /**
     * accountNumber is sent as the string "quantity", e.g. 2 becomes "2"; the course and objectId
     * come straight from the caller.
     */
    public static void trackAddonWindowAction(Application application, String eventName,
                                              String addonName, int accountNumber,
                                              String courseName, String objectId,
                                              String closeOption) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("addon_name");
        valueList.add(addonName);
        keyList.add("quantity");
        valueList.add(String.valueOf(accountNumber));

        keyList.add("course");
        valueList.add(courseName);
        keyList.add("objectId");
        valueList.add(objectId);
        // close_option is added only for the exact event name "Tickets Addon Window Closed"; for
        // any other event or a null option it is left out.
        if (closeOption != null && eventName != null &&
                eventName.equals("Tickets Addon Window Closed")) {
            keyList.add("close_option");
            valueList.add(closeOption);
        }

        trackActionWithData(application, eventName, keyList, valueList);
    }

    /**
     * Uses a fixed event name, so callers pass only the order number and the recipient account.
     */
    public static void trackOrderTransfer(Application application, String orderNumber, String recipientAccount) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        // Both keys are added before both values; pairing still holds because the two lists end up
        // in the same order.
        keyList.add("order_number");
        keyList.add("recipient_account");

        valueList.add(orderNumber);
        valueList.add(recipientAccount);

        trackActionWithData(application, "Clicked to Give Away a Ticket", keyList, valueList);
    }

    /**
     * Takes course, date and id from a SaleItem, before an order exists; getCourseInfo must be
     * non-null since its name is read directly.
     */
    public static void trackLeaveOrderProcess(Application application, SaleItem saleItem, int pageIndex) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("course");
        valueList.add(saleItem.getCourseInfo().getName());
        keyList.add("tee_off_date");
        valueList.add(saleItem.getTeeOffDate() + " " + saleItem.getTeeOffTime());
        keyList.add("objectId");
        valueList.add(saleItem.getSaleItemId());
        keyList.add("page");
        valueList.add(getTicketPageName(pageIndex));

        trackActionWithData(application, "Leave Order Process", keyList, valueList);
    }

    /**
     * Same event and keys as the SaleItem overload, filled from an existing OrderInfo, so reports
     * from both stages of the flow line up.
     */
    public static void trackLeaveOrderProcess(Application application, OrderInfo orderInfo, int pageIndex) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("course");
        valueList.add(orderInfo.getCourseName());
        keyList.add("tee_off_date");
        valueList.add(orderInfo.getTeeOffDate() + " " + orderInfo.getTeeOffTime());
        keyList.add("objectId");
        valueList.add(orderInfo.getTicketId());
        keyList.add("page");
        valueList.add(getTicketPageName(pageIndex));

        trackActionWithData(application, "Leave Order Process", keyList, valueList);
    }

    /**
     * course and objectId are always sent; the tee-off date and weekday are added for every other
     * non-null event name.
     */
    public static void trackTicketOrderAction(Application application, String eventName, OrderInfo orderInfo) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("course");
        valueList.add(orderInfo.getCourseName());
        keyList.add("objectId");
        valueList.add(orderInfo.getTicketId());

        // The give-away event leaves out the tee-off fields, and a null eventName also skips them
        // because of the null check.
        if (eventName != null &&
                !eventName.equals("Click to Give Away Ticket")) {
            keyList.add("tee_off_date");
            valueList.add(orderInfo.getTeeOffDate() + " " + orderInfo.getTeeOffTime());
            keyList.add("tee_off_week_day");
            valueList.add(orderInfo.getTeeOffWeekday());
        }

        trackActionWithData(application, eventName, keyList, valueList);
    }

    /**
     * A null courseInfo returns before anything is tracked.
     */
    public static void trackCourseInfoViewed(Application application, CourseInfo courseInfo) {
        if (courseInfo == null) {
            return;
        }
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("course_name");
        valueList.add(courseInfo.getName());

        keyList.add("objectId");
        // The objectId property carries the course's event name, or a fixed default label when the
        // course has no EventInfo.
        EventInfo eventInfo = courseInfo.getEventInfo();
        if (eventInfo == null) {
            valueList.add("一般狀態");
        } else {
            valueList.add(eventInfo.getName());
        }

        trackActionWithData(application, "Course Info Page Viewed", keyList, valueList);
    }

    /**
     * Records which other date was picked on a course page; both values are sent as given, and
     * null ones are dropped by the JSON step.
     */
    public static void trackCourseInfoOtherDateClicked(Application application, String courseName, String selectedDate) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("course_name");
        valueList.add(courseName);

        keyList.add("date");
        valueList.add(selectedDate);

        trackActionWithData(application, "Course Info Other Date Clicked", keyList, valueList);
    }

    /**
     * Sends the same four order fields as the payment page tracker, apart from the addon count.
     */
    public static void trackTicketsOrderInfoPageViewed(Application application, OrderInfo orderInfo) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("course");
        valueList.add(orderInfo.getCourseName());

        keyList.add("tee_off_date");
        valueList.add(orderInfo.getTeeOffDate() + " " + orderInfo.getTeeOffTime());

        keyList.add("tee_off_week_day");
        valueList.add(orderInfo.getTeeOffWeekday());

        keyList.add("objectId");
        valueList.add(orderInfo.getTicketId());

        trackActionWithData(application, "Tickets Order Info Page Viewed", keyList, valueList);
    }

    /**
     * success leads the property list and error_message follows only when errorMsg is non-null, so
     * a successful order carries no error key.
     */
    public static void trackOrderCreated(Application application, OrderInfo orderInfo,
                                         String success, String errorMsg) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("success");
        valueList.add(success);
        if (errorMsg != null) {
            keyList.add("error_message");
            valueList.add(errorMsg);
        }

        keyList.add("course");
        valueList.add(orderInfo.getCourseName());

        keyList.add("tee_off_date");
        valueList.add(orderInfo.getTeeOffDate() + " " + orderInfo.getTeeOffTime());

        keyList.add("tee_off_week_day");
        valueList.add(orderInfo.getTeeOffWeekday());

        keyList.add("objectId");
        valueList.add(orderInfo.getTicketId());

        trackActionWithData(application, "Order Created", keyList, valueList);
    }

    /**
     * Reads course, tee-time, guest display value and id from a SaleItem, then adds four inclusion
     * flags.
     */
    public static void trackTicketDetailViewed(Application application, SaleItem saleItem) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("course");
        valueList.add(saleItem.getCourseInfo().getName());

        keyList.add("tee_off_date");
        valueList.add(saleItem.getTeeOffDate() + " " + saleItem.getTeeOffTime());

        keyList.add("tee_off_week_day");
        valueList.add(saleItem.getTeeOffWeekday());

        keyList.add("guest_number");
        valueList.add(saleItem.getGuestNumberShow());

        keyList.add("objectId");
        valueList.add(saleItem.getSaleItemId());

        // Each flag is sent as the string "true" or "false" rather than a JSON boolean, so reports
        // compare it as text.
        keyList.add("withMeal");
        if (saleItem.getWithMeal()) {
            valueList.add("true");
        } else {
            valueList.add("false");
        }

        keyList.add("withTraffic");
        if (saleItem.getWithTraffic()) {
            valueList.add("true");
        } else {
            valueList.add("false");
        }

        keyList.add("withHotel");
        if (saleItem.getWithHotel()) {
            valueList.add("true");
        } else {
            valueList.add("false");
        }

        keyList.add("withProduct");
        if (saleItem.getWithProduct()) {
            valueList.add("true");
        } else {
            valueList.add("false");
        }

        trackActionWithData(application, "Tickets Detail Page Viewed", keyList, valueList);
    }

    /**
     * Keyed by order number and status instead of objectId, unlike the other order trackers.
     */
    public static void trackTicketOrderRecordAction(Application application, String eventName, OrderInfo orderInfo) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("orderNumber");
        valueList.add(orderInfo.getOrderNumber());
        keyList.add("status");
        valueList.add(orderInfo.getStatus());
        keyList.add("course");
        valueList.add(orderInfo.getCourseName());
        keyList.add("tee_off_date");
        valueList.add(orderInfo.getTeeOffDate() + " " + orderInfo.getTeeOffTime());
        keyList.add("tee_off_week_day");
        valueList.add(orderInfo.getTeeOffWeekday());

        trackActionWithData(application, eventName, keyList, valueList);
    }

    /**
     * getPurchaseInfo must be non-null because its addon list is read.
     */
    public static void trackTicketsOrderPaymentPageViewed(Application application, OrderInfo orderInfo) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("course");
        valueList.add(orderInfo.getCourseName());

        keyList.add("tee_off_date");
        valueList.add(orderInfo.getTeeOffDate() + " " + orderInfo.getTeeOffTime());

        keyList.add("tee_off_week_day");
        valueList.add(orderInfo.getTeeOffWeekday());

        keyList.add("objectId");
        valueList.add(orderInfo.getTicketId());

        ArrayList<Addon> addonList = orderInfo.getPurchaseInfo().getAddonList();
        // addon_quantity is the number of list entries as a string, e.g. three addons give "3"; a
        // null or empty list leaves the key out rather than sending "0".
        if (addonList != null && addonList.size() > 0) {
            keyList.add("addon_quantity");
            valueList.add(String.valueOf(addonList.size()));
        }

        trackActionWithData(application, "Tickets Order Payment Page Viewed", keyList, valueList);
    }

    /**
     * valid is always sent; promotion_name is added only when a code name is given.
     */
    public static void trackPromotionCodeValidated(Application application,
                                                   String isValid, String promotionCodeName) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("valid");
        valueList.add(isValid);

        if (promotionCodeName != null) {
            keyList.add("promotion_name");
            valueList.add(promotionCodeName);
        }

        trackActionWithData(application, "Promotion Code Validated", keyList, valueList);
    }

    /**
     * objectId is always sent; course_name is added only when the SaleItem has course info, so
     * this tracker accepts items without a course.
     */
    public static void trackPromotionTicketsClicked(Application application, SaleItem saleItem) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("objectId");
        valueList.add(saleItem.getSaleItemId());

        if (saleItem.getCourseInfo() != null) {
            keyList.add("course_name");
            valueList.add(saleItem.getCourseInfo().getName());
        }

        trackActionWithData(application, "Home Promotion Ticket Clicked", keyList, valueList);
    }

    /**
     * banner must be non-null; its name and link are sent as given.
     */
    public static void trackBannerClicked(Application application, Banner banner) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("banner_name");
        valueList.add(banner.getName());
        keyList.add("link");
        valueList.add(banner.getLink());
        trackActionWithData(application, "Home Banner Clicked", keyList, valueList);
    }

    /**
     * block_title comes from the ad block; item_title is the title of the entry at position in its
     * item list.
     */
    public static void trackAdItemClicked(Application application, Ads adsList, int position) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("block_title");
        valueList.add(adsList.getTitle());
        Log.v(TAG, "adsList.getTitle() = " + adsList.getTitle());
        // position must be a valid index into the item list or get throws; a null item list sends
        // only block_title.
        if (adsList.getItemList() != null) {
            keyList.add("item_title");
            valueList.add(adsList.getItemList().get(position).getTitle());
            Log.v(TAG, "adsList.getItemList().get(position).getTitle() = " + adsList.getItemList().get(position).getTitle());
        }
        trackActionWithData(application, "Home AD Item Clicked", keyList, valueList);
    }

    /**
     * search_by is keyed first; type 1 sends "AREA" with an optional area, and type 2 sends
     * "COURSE" with an optional course name, where empty strings count as absent.
     */
    public static void trackSearchExecuted(Application application, SearchCondition searchCondition) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("search_by");
        switch (searchCondition.getSearchType()) {
            case 1:
                valueList.add("AREA");
                String selectedArea = searchCondition.getSelectedArea();
                if (selectedArea != null && !selectedArea.isEmpty()) {
                    keyList.add("area");
                    valueList.add(selectedArea);
                }
                break;

            case 2:
                valueList.add("COURSE");
                String courseName = searchCondition.getCourseName();
                if (courseName != null && !courseName.isEmpty()) {
                    keyList.add("course");
                    valueList.add(courseName);
                }
                break;
        }

        keyList.add("people");
        // A players count of 0 to 4 maps to its people label, with 0 having its own label separate
        // from the numbered ones.
        switch (searchCondition.getPlayersCount()) {
            case 0:
                valueList.add("不限");
                break;

            case 1:
                valueList.add("1人");
                break;

            case 2:
                valueList.add("2人");
                break;

            case 3:
                valueList.add("3人");
                break;

            case 4:
                valueList.add("4人");
                break;
        }

        String teeOffDate = searchCondition.getTeeOffDate();
        if (teeOffDate != null && !teeOffDate.isEmpty()) {
            keyList.add("date");
            valueList.add(teeOffDate);
        }

        String categoryId = searchCondition.getCategoryId();
        if (categoryId != null && !categoryId.isEmpty()) {
            keyList.add("categoryId");
            valueList.add(categoryId);
        }

        String type = searchCondition.getType();
        if (type != null && !type.isEmpty()) {
            keyList.add("type");
            valueList.add(type);
        }

        // priceMin is sent only when above 0, so a zero minimum is treated as no minimum; the
        // value goes through WelnenixUtility.getLocaleCurrencyFormat first.
        int priceMin = searchCondition.getPriceMin();
        if (priceMin > 0) {
            keyList.add("priceMin");
            valueList.add(WelnenixUtility.getLocaleCurrencyFormat(priceMin));
        }

        // priceMax is an Integer, so only null means no limit; any non-null value, including 0, is
        // sent after formatting.
        Integer priceMax = searchCondition.getPriceMax();
        if (priceMax != null) {
            keyList.add("priceMax");
            valueList.add(WelnenixUtility.getLocaleCurrencyFormat(priceMax.intValue()));
        }

        ArrayList<String> includeLabel = searchCondition.getIncludeLabel();
        // Labels are joined with "/", so ["A", "B"] becomes "A/B"; a null or empty list sends no
        // includeLabel.
        if (includeLabel != null && includeLabel.size() > 0) {
            keyList.add("includeLabel");
            valueList.add(TextUtils.join("/", includeLabel));
        }

        trackActionWithData(application, "Search Executed", keyList, valueList);
    }

    /**
     * getCourseInfo must be non-null since its name is read directly; course_name is used here,
     * not course.
     */
    public static void trackTicketsSpecPageViewed(Application application, SaleItem saleItem) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("course_name");
        valueList.add(saleItem.getCourseInfo().getName());

        keyList.add("tee_off_date");
        valueList.add(saleItem.getTeeOffDate() + " " + saleItem.getTeeOffTime());

        keyList.add("tee_off_week_day");
        valueList.add(saleItem.getTeeOffWeekday());

        keyList.add("objectId");
        valueList.add(saleItem.getSaleItemId());

        trackActionWithData(application, "Tickets Spec Page Viewed", keyList, valueList);
    }

    /**
     * Every value is passed in by the caller, and pageIndex goes through getTicketPageName like
     * the leave-order trackers.
     */
    public static void trackTicketsSpecDetailClicked(Application application,
                                                     String courseName, String teeOffTime,
                                                     String teeOffWeekday, String objectId,
                                                     int pageIndex) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("course");
        valueList.add(courseName);

        keyList.add("tee_off_date");
        // The caller's teeOffTime is sent under tee_off_date as is, with no date joined to it.
        valueList.add(teeOffTime);

        keyList.add("tee_off_week_day");
        valueList.add(teeOffWeekday);

        keyList.add("objectId");
        valueList.add(objectId);

        keyList.add("page");
        valueList.add(getTicketPageName(pageIndex));

        trackActionWithData(application, "Tickets Spec Detail Clicked", keyList, valueList);
    }

    /**
     * getCourseInfo must be non-null because its name is read directly.
     */
    public static void trackTodayOtherTicketClicked(Application application, SaleItem clickedSaleItem) {
        ArrayList<String> keyList = new ArrayList<>();
        ArrayList<Object> valueList = new ArrayList<>();

        keyList.add("course_name");
        valueList.add(clickedSaleItem.getCourseInfo().getName());

        keyList.add("date");
        // Only the tee-off date is sent, without the time that other trackers join to it.
        valueList.add(clickedSaleItem.getTeeOffDate());

        trackActionWithData(application, "Course Info Other Tickets Clicked", keyList, valueList);
    }

}
