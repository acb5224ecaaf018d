// Stand-in for the app's backend (part of StandInServer): members' coupons, promo codes, gift
// events and the first-login and refer events.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import server.StandInServer.Call;
import server.StandInServer.Refusal;

import static server.Store.arr;
import static server.Store.bool;
import static server.Store.empty;
import static server.Store.num;
import static server.Store.str;

final class Coupons {
    private final Store store;

    Coupons(Store store) {
        this.store = store;
    }

    /** isAvailable true: coupons usable now; false: used or expired ones. */
    JsonElement list(Call call) {
        boolean available = bool(call.request, "isAvailable");
        JsonArray list = new JsonArray();
        for (JsonElement coupon : arr(call.user, "coupons")) {
            JsonObject view = store.couponView(coupon.getAsJsonObject());
            if (available == "ACTIVATE".equals(str(view, "status"))) {
                list.add(view);
            }
        }
        return list;
    }

    /** The promo code if it holds for this member, ticket and number of players (else a Refusal). */
    static JsonObject promo(Store store, JsonObject user, String code, String saleItemId, int guests) {
        for (JsonElement e : store.promoCodes) {
            JsonObject promo = e.getAsJsonObject();
            if (!str(promo, "code").equalsIgnoreCase(String.valueOf(code).trim())) {
                continue;
            }
            LocalDate today = LocalDate.now();
            if (today.isBefore(start(promo)) || today.isAfter(end(promo))) {
                throw new Refusal("711", "This promo code has expired");
            }
            JsonArray items = arr(promo, "saleItemIds");
            if (items.size() > 0 && !Store.contains(items, saleItemId)) {
                throw new Refusal("712", "This promo code is not for this ticket");
            }
            if (guests < num(promo, "minGuests", 1)) {
                throw new Refusal("712", "This promo code needs at least " + num(promo, "minGuests", 1) + " players");
            }
            if (Store.contains(arr(user, "usedPromoCodes"), str(promo, "id"))) {
                throw new Refusal("713", "You have already used this promo code");
            }
            return promo;
        }
        throw new Refusal("710", "This promo code does not exist");
    }

    private static LocalDate start(JsonObject promo) {
        return LocalDate.now().minusDays(num(promo, "startDaysAgo", 0));
    }

    private static LocalDate end(JsonObject promo) {
        return LocalDate.now().plusDays(num(promo, "endDaysAhead", 30));
    }

    JsonElement checkCode(Call call) {
        if (store.saleItems.get(call.str("saleItemId")) == null) {
            throw new Refusal("404", "This ticket does not exist");
        }
        JsonObject promo = promo(store, call.user, call.str("discountCode"), call.str("saleItemId"),
                num(call.request, "guestNumber", 0));
        JsonObject response = new JsonObject();
        response.addProperty("externalLink", String.valueOf(str(promo, "externalLink")));
        response.addProperty("name", str(promo, "name"));
        response.addProperty("showMessage", String.valueOf(str(promo, "showMessage")));
        response.addProperty("couponShow", str(promo, "couponShow"));
        response.addProperty("id", str(promo, "id"));
        response.addProperty("code", str(promo, "code"));
        response.addProperty("startDate", start(promo).format(Store.DAY));
        response.addProperty("endDate", end(promo).format(Store.DAY));
        response.addProperty("withEvent", bool(promo, "withEvent"));
        response.addProperty("discount", num(promo, "discount", 0));
        response.addProperty("type", str(promo, "type"));
        response.addProperty("discountType", "discountCode");
        response.addProperty("discountGlobal", arr(promo, "saleItemIds").size() == 0);
        response.addProperty("contractPrice", 0);
        return response;
    }

    private JsonObject eventView(JsonObject event, JsonObject user) {
        boolean claimed = Store.contains(arr(user, "claimedEvents"), str(event, "id"));
        JsonObject view = new JsonObject();
        view.addProperty("id", str(event, "id"));
        view.addProperty("name", str(event, "name"));
        view.addProperty("description", str(event, "description"));
        view.addProperty("link", str(event, "link"));
        view.addProperty("thumbnail", str(event, "thumbnail"));
        view.addProperty("availableAttend", !claimed);
        view.addProperty("buttonShow", claimed ? str(event, "buttonDone") : str(event, "buttonShow"));
        view.addProperty("finishMessage", claimed ? str(event, "finishMessage") : null);
        view.addProperty("shareWebLink", str(event, "shareWebLink"));
        view.add("couponList", null);
        return view;
    }

    private JsonObject spEvent(String key, String value) {
        for (JsonElement e : store.spEvents) {
            if (String.valueOf(value).equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** type "DURATION": the gift events; type + spMethod: that one long-term event. */
    JsonElement events(Call call) {
        if (call.request.has("spMethod")) {
            for (JsonElement e : store.spEvents) {
                JsonObject event = e.getAsJsonObject();
                if (call.str("spMethod").equals(str(event, "spMethod")) && String.valueOf(call.str("type")).equals(str(event, "type"))) {
                    return eventView(event, call.user);
                }
            }
            throw new Refusal("404", "This event does not exist");
        }
        if (!"DURATION".equals(call.str("type"))) {
            throw new Refusal("404", "Unknown event type: " + call.str("type"));
        }
        JsonArray list = new JsonArray();
        for (JsonObject event : store.giftEvents.values()) {
            list.add(eventView(event, call.user));
        }
        return list;
    }

    private JsonArray grant(JsonObject account, JsonArray templates, String source) {
        JsonArray granted = new JsonArray();
        for (JsonElement template : templates) {
            granted.add(store.couponView(store.grantCoupon(account, template.getAsString(), source)));
        }
        return granted;
    }

    private JsonArray couponsFrom(JsonObject account, String source) {
        JsonArray coupons = new JsonArray();
        for (JsonElement coupon : arr(account, "coupons")) {
            if (source.equals(str(coupon.getAsJsonObject(), "source"))) {
                coupons.add(store.couponView(coupon.getAsJsonObject()));
            }
        }
        return coupons;
    }

    /** A gift event's coupons, once per member (722 after that). */
    JsonElement gift(Call call) {
        JsonObject event = store.giftEvents.get(call.str("id"));
        if (event == null) {
            JsonObject none = new JsonObject();
            none.addProperty("id", String.valueOf(call.str("id")));
            none.addProperty("availableAttend", false);
            none.addProperty("finishMessage", "This event has ended");
            throw new Refusal("404", "This event has ended", none);
        }
        if (Store.contains(arr(call.user, "claimedEvents"), str(event, "id"))) {
            JsonObject view = eventView(event, call.user);
            view.addProperty("finishMessage", "You have already received this gift");
            throw new Refusal("722", "You have already received this gift", view);
        }
        JsonArray coupons = grant(call.user, arr(event, "couponTemplates"), str(event, "id"));
        arr(call.user, "claimedEvents").add(str(event, "id"));
        JsonObject view = eventView(event, call.user);
        view.add("couponList", coupons);
        return view;
    }

    /**
     * first_login: the welcome coupons, once (722 after that, with the coupons given then).
     * refer: the code of another member gives this member and that one their coupons, once.
     */
    JsonElement special(Call call) {
        JsonObject event = spEvent("eventName", call.str("eventName"));
        if (event == null) {
            throw new Refusal("404", "This event does not exist");
        }
        String eventName = str(event, "eventName");
        JsonObject view = eventView(event, call.user);
        JsonArray earlier = couponsFrom(call.user, eventName);
        if (earlier.size() > 0) {
            view.add("couponList", earlier);
            throw new Refusal("722", "You have already received these coupons", view);
        }
        if (eventName.equals("refer")) {
            String code = call.str("code");
            JsonObject referrer = null;
            for (JsonObject account : store.accounts.values()) {
                if (!empty(code) && code.trim().equalsIgnoreCase(str(account, "referCode"))) {
                    referrer = account;
                }
            }
            if (referrer == null || referrer == call.user) {
                throw new Refusal("721", "No member has this refer code");
            }
            call.user.addProperty("referredBy", str(referrer, "id"));
            grant(referrer, arr(event, "referrerCouponTemplates"), "referrer");
            store.notify(referrer, "SYSTEM", "MESSAGE", null,
                    "Your friend joined with your refer code. A coupon is waiting in My Coupons.");
        }
        arr(call.user, "claimedEvents").add(str(event, "id"));
        view = eventView(event, call.user);
        view.add("couponList", grant(call.user, arr(event, "couponTemplates"), eventName));
        return view;
    }
}
