// Stand-in for the app's backend (part of StandInServer): orders. Create (priced from the spec,
// add-ons, event and coupon or promo code), pay with a card prime, list, change date or players,
// refund by the fee steps, give away to another member, player names, saved cards.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import server.StandInServer.Call;
import server.StandInServer.Refusal;

import static server.Store.arr;
import static server.Store.bool;
import static server.Store.empty;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.str;

final class Orders {
    private final Store store;

    Orders(Store store) {
        this.store = store;
    }

    // ---- building and showing orders ----

    /**
     * A new unpaid (CONFIRM) order of spec with the add-ons asked for ({name, quantity}), priced as
     * the app prices it: package + add-ons, less the event's offer and the coupon or promo code
     * ({name, type, discount, withEvent}; a coupon that does not go with the event replaces it).
     */
    static JsonObject newOrder(Store store, JsonObject owner, JsonObject item, JsonObject spec, JsonArray addonsWanted,
                               JsonObject discount, JsonObject contact, JsonObject invoice) {
        int guests = num(spec, "guestNumber", 1);
        int total = num(spec, "salePackagePrice", 0);
        JsonArray addons = new JsonArray();
        for (JsonElement e : addonsWanted) {
            int quantity = num(e.getAsJsonObject(), "quantity", 0);
            if (quantity <= 0) {
                continue;
            }
            JsonObject product = addon(item, str(e.getAsJsonObject(), "name"));
            if (product == null) {
                throw new Refusal("404", "This add-on is not sold with this ticket: " + str(e.getAsJsonObject(), "name"));
            }
            JsonObject addon = new JsonObject();
            addon.addProperty("name", str(product, "name"));
            addon.addProperty("price", num(product, "addonPrice", 0));
            addon.addProperty("quantity", quantity);
            addons.add(addon);
            total += num(product, "addonPrice", 0) * quantity;
        }
        JsonObject event = obj(item, "eventInfo");
        int offer = Store.offer(event, total, guests);
        int price = total;
        int second = 0;
        if (discount != null) {
            if (bool(discount, "withEvent")) {
                price -= offer;
            }
            int value = num(discount, "discount", 0);
            switch (String.valueOf(str(discount, "type"))) {
                case "PERCENT_DISCOUNT":
                    second = price - Math.round(value * price / 100f);
                    break;
                case "PRICE_DISCOUNT":
                    second = value;
                    break;
                case "PERSON_DISCOUNT":
                    second = value * guests;
                    break;
                default:
                    break;
            }
            second = Math.min(second, price);
        } else {
            price -= offer;
        }
        price -= second;

        JsonObject purchase = new JsonObject();
        purchase.addProperty("salePackagePrice", num(spec, "salePackagePrice", 0));
        purchase.addProperty("salePersonPrice", num(spec, "salePersonPrice", 0));
        purchase.addProperty("guestNumber", guests);
        purchase.addProperty("caddyNumber", num(spec, "caddyNumber", 0));
        purchase.addProperty("cartNumber", num(spec, "cartNumber", 0));
        purchase.addProperty("caddyPrice", num(spec, "caddyPrice", 0));
        purchase.addProperty("cartPrice", num(spec, "cartPrice", 0));
        purchase.addProperty("markupPrice", str(spec, "markupPrice"));
        purchase.addProperty("listMarkupPrice", str(spec, "listMarkupPrice"));
        purchase.addProperty("specName", str(spec, "name"));
        purchase.addProperty("selectedSpec", str(spec, "id"));
        purchase.addProperty("specCheck", true);
        purchase.add("addonList", addons);
        if (event != null) {
            JsonObject eventInfo = event.deepCopy();
            eventInfo.addProperty("discount", offer);
            purchase.add("eventInfo", eventInfo);
        }
        JsonArray products = new JsonArray();
        for (JsonElement e : arr(item, "productList")) {
            JsonObject product = new JsonObject();
            product.addProperty("id", str(e.getAsJsonObject(), "id"));
            product.addProperty("productId", str(e.getAsJsonObject(), "id"));
            product.addProperty("specId", products.size() == 0 ? str(spec, "id") : "");
            product.addProperty("name", str(e.getAsJsonObject(), "name"));
            product.addProperty("type", str(e.getAsJsonObject(), "type"));
            product.addProperty("quantity", 1);
            products.add(product);
        }
        purchase.add("productList", products);
        purchase.addProperty("totalPrice", total);
        int discountSum = offer;
        if (second > 0) {
            JsonObject discountInfo = new JsonObject();
            discountInfo.addProperty("name", str(discount, "name"));
            discountInfo.addProperty("discount", second);
            discountInfo.addProperty("otherDiscount", bool(discount, "withEvent"));
            purchase.add("discountInfo", discountInfo);
            discountSum = bool(discount, "withEvent") ? offer + second : second;
        }

        JsonObject course = store.courses.get(str(item, "courseId"));
        JsonObject order = new JsonObject();
        order.addProperty("orderNumber", store.newOrderNumber());
        order.addProperty("saleItemId", str(item, "saleItemId"));
        order.addProperty("ticketId", str(item, "saleItemId"));
        order.addProperty("ticketName", str(item, "name"));
        order.addProperty("specName", str(spec, "name"));
        order.addProperty("status", "CONFIRM");
        order.addProperty("orderPrice", String.valueOf(price));
        order.addProperty("purchaseDate", Store.now());
        order.addProperty("paymentExpired", LocalDateTime.now().plusMinutes(num(store.config, "paymentMinutes", 30)).format(Store.MINUTE));
        order.addProperty("courseId", str(course, "courseId"));
        order.addProperty("courseName", str(course, "name"));
        order.addProperty("courseImage", str(course, "courseImage"));
        order.addProperty("courseLateBirdRefundRule", str(course, "lateBirdRefundRule"));
        order.addProperty("area", str(course, "area"));
        order.addProperty("courseAddress", str(course, "address"));
        order.addProperty("coursePhone", str(course, "phone"));
        order.add("courseLat", course.get("courseLat"));
        order.add("courseLong", course.get("courseLong"));
        order.addProperty("courseCaddyPrice", str(course, "caddyPrice"));
        order.addProperty("courseCartPrice", str(course, "cartPrice"));
        order.addProperty("courseWeekdaysPrice", str(course, "weekdaysPrice"));
        order.addProperty("courseWeekendsPrice", str(course, "weekendsPrice"));
        order.addProperty("holesCount", num(course, "holesCount", 18));
        order.addProperty("listPrice", num(item, "listPrice", 0));
        order.addProperty("saleItemPrice", num(item, "saleItemPrice", 0));
        order.addProperty("teeOffDate", str(item, "teeOffDate"));
        order.addProperty("teeOffTime", str(item, "teeOffTime"));
        order.addProperty("teeOffWeekday", str(item, "teeOffWeekday"));
        order.addProperty("isSmartCart", bool(item, "isSmartCart"));
        order.add("purchaseInfo", purchase);
        order.add("productList", products.deepCopy());
        order.add("addonList", addons.deepCopy());
        order.add("playerList", new JsonArray());
        order.addProperty("welnenixRefundMessage", str(store.config, "refundMessage"));
        order.addProperty("discountCouponType", discount == null ? null : str(discount, "type"));
        order.addProperty("discountCouponPrice", second);
        order.addProperty("discount", discountSum);
        order.addProperty("isChanged", false);
        order.addProperty("withPaymentCard", false);
        order.addProperty("orderContactName", str(contact, "name"));
        order.addProperty("orderContactPhone", str(contact, "phone"));
        order.addProperty("orderContactEmail", str(contact, "email"));
        order.addProperty("orderContactAddress", str(contact, "address"));
        for (String key : new String[]{"invoiceType", "deviceType", "deviceCode", "donateCode", "companyName", "vatNumber"}) {
            order.addProperty(key, str(invoice, key));
        }
        order.addProperty("_buyerId", str(owner, "id"));
        order.addProperty("_ownerId", str(owner, "id"));
        order.add("_transfers", new JsonArray());
        store.orders.put(str(order, "orderNumber"), order);
        return order;
    }

    private static JsonObject addon(JsonObject item, String name) {
        for (JsonElement e : arr(item, "addonList")) {
            if (str(e.getAsJsonObject(), "name").equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static void markPaid(JsonObject order, String payType) {
        order.addProperty("status", "ACTIVATE");
        order.addProperty("purchaseDate", Store.now());
        order.addProperty("payType", "tappay");
        order.addProperty("_payMethod", payType);
    }

    private JsonObject transferContent(String accountId, String time) {
        JsonObject account = accountId == null ? null : store.accounts.get(accountId);
        JsonObject content = new JsonObject();
        content.addProperty("id", String.valueOf(accountId));
        content.addProperty("realName", account == null || str(account, "realName") == null ? "" : str(account, "realName"));
        content.addProperty("username", account == null ? "" : str(account, "username"));
        content.addProperty("userImage", account == null || str(account, "userImage") == null ? "null" : str(account, "userImage"));
        content.addProperty("transferTime", time);
        return content;
    }

    /** Where the order stands for the viewer now: status, gift, refund steps and what may be done. */
    JsonObject view(JsonObject order, JsonObject viewer) {
        JsonObject view = new JsonObject();
        for (Map.Entry<String, JsonElement> field : order.entrySet()) {
            if (!field.getKey().startsWith("_")) {
                view.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        String viewerId = str(viewer, "id");
        boolean owner = viewerId.equals(str(order, "_ownerId"));
        boolean buyer = viewerId.equals(str(order, "_buyerId"));
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime teeOff = Store.teeOff(order);
        String status = str(order, "status");
        if (status.equals("CONFIRM") && now.isAfter(LocalDateTime.parse(str(order, "paymentExpired"), Store.MINUTE))) {
            status = "OVERDUE";
        } else if (status.equals("ACTIVATE") && !owner) {
            status = "TRANSFERED";
        } else if (status.equals("ACTIVATE") && now.isAfter(teeOff)) {
            status = "OVERDUE_TEEOFF";
        }
        view.addProperty("status", status);
        for (JsonElement e : arr(order, "_transfers")) {
            JsonObject transfer = e.getAsJsonObject();
            if (viewerId.equals(str(transfer, "from"))) {
                view.add("tmpNextUser", transferContent(str(transfer, "to"), str(transfer, "time")));
            }
            if (viewerId.equals(str(transfer, "to"))) {
                view.add("tmpLastUser", transferContent(str(transfer, "from"), str(transfer, "time")));
            }
        }
        view.addProperty("myOrder", buyer);
        view.addProperty("isTransfer", owner && !buyer);

        long minutes = Duration.between(now, teeOff).toMinutes();
        int step = minutes > 48 * 60 ? 0 : minutes > 6 * 60 ? 1 : 2;
        int price = Integer.parseInt(str(order, "orderPrice"));
        JsonArray percentages = arr(store.config, "refundFeePercentage");
        JsonArray fees = new JsonArray();
        for (JsonElement percentage : percentages) {
            fees.add(Math.round(price * percentage.getAsInt() / 100f));
        }
        view.add("refundFeePercentage", percentages.deepCopy());
        view.add("refundFeePrice", fees);
        view.add("stepTime", arr(store.config, "refundSteps").deepCopy());
        view.addProperty("nowStep", step);
        view.addProperty("refundFee", status.equals("REFUND") ? num(order, "_refundFee", 0) : fees.get(step).getAsInt());
        view.addProperty("isFirstRefund", buyer && !bool(viewer, "firstRefundUsed"));
        boolean active = status.equals("ACTIVATE");
        view.addProperty("isRefundable", active);
        view.addProperty("isPlayerChangeable", active && step < 2);
        view.addProperty("qrcodeLink", store.baseUrl + "qrcode/" + str(order, "orderNumber") + ".png");
        return view;
    }

    /** The viewer's own order: bought and still held (not given away) and in a state the call allows. */
    private JsonObject own(Call call, String... states) {
        JsonObject order = store.orders.get(call.str("orderNumber"));
        if (order == null || !related(order, call.user)) {
            throw new Refusal("404", "This order does not exist");
        }
        String status = str(view(order, call.user), "status");
        for (String state : states) {
            if (state.equals(status)) {
                return order;
            }
        }
        throw new Refusal("409", "This order cannot be changed now");
    }

    private static boolean related(JsonObject order, JsonObject user) {
        String id = str(user, "id");
        if (id.equals(str(order, "_ownerId")) || id.equals(str(order, "_buyerId"))) {
            return true;
        }
        for (JsonElement e : arr(order, "_transfers")) {
            if (id.equals(str(e.getAsJsonObject(), "from")) || id.equals(str(e.getAsJsonObject(), "to"))) {
                return true;
            }
        }
        return false;
    }

    /** The spec the request's product list names (the product with a specId). */
    private static JsonObject requestedSpec(JsonObject item, JsonObject request) {
        for (JsonElement e : arr(request, "productList")) {
            String specId = str(e.getAsJsonObject(), "specId");
            if (!empty(specId)) {
                JsonObject spec = Store.spec(item, specId);
                if (spec != null) {
                    return spec;
                }
            }
        }
        throw new Refusal("400", "Please choose a plan of this ticket");
    }

    /**
     * Charges the card of the request: a prime (payByPrime, payByGooglePay) or a saved card
     * (payByToken). Answers the bank's status: 0 approved, 10003 declined.
     */
    private int charge(JsonObject user, JsonObject request) {
        String payType = str(request, "payType");
        // Any non-empty prime is approved here and nothing is charged, while a real TapPay charge
        // sends the prime to the payment gateway, which can decline it.
        if ("payByPrime".equals(payType) || "payByGooglePay".equals(payType)) {
            if (empty(str(request, "prime"))) {
                return 10003;
            }
            if (bool(request, "saveCard")) {
                JsonObject card = new JsonObject();
                card.addProperty("cardId", store.newId("card"));
                card.addProperty("cardkey", UUID.randomUUID().toString());
                card.addProperty("cardtoken", UUID.randomUUID().toString());
                card.addProperty("isDefault", arr(user, "cards").size() == 0);
                arr(user, "cards").add(card);
            }
            return 0;
        }
        if ("payByToken".equals(payType)) {
            for (JsonElement card : arr(user, "cards")) {
                if (String.valueOf(str(request, "cardkey")).equals(str(card.getAsJsonObject(), "cardkey"))
                        && String.valueOf(str(request, "cardtoken")).equals(str(card.getAsJsonObject(), "cardtoken"))) {
                    return 0;
                }
            }
            return 10003;
        }
        throw new Refusal("400", "Unknown pay type: " + payType);
    }

    // ---- endpoints ----

    JsonElement create(Call call) {
        JsonObject item = store.saleItems.get(call.str("saleItemId"));
        if (item == null) {
            throw new Refusal("404", "This ticket does not exist");
        }
        if (!Store.bookable(item)) {
            throw new Refusal("410", "This ticket is sold out");
        }
        JsonObject spec = requestedSpec(item, call.request);
        JsonObject contact = obj(call.request, "contactInfo");
        if (contact == null || empty(str(contact, "name")) || empty(str(contact, "phone"))) {
            throw new Refusal("400", "Please fill in the contact's name and phone");
        }
        JsonObject discount = null;
        JsonObject coupon = null;
        JsonObject promo = null;
        if (!empty(call.str("couponId")) && !empty(call.str("discountCode"))) {
            throw new Refusal("400", "Use either a coupon or a promo code");
        }
        if (!empty(call.str("couponId"))) {
            for (JsonElement e : arr(call.user, "coupons")) {
                if (call.str("couponId").equals(str(e.getAsJsonObject(), "objectId"))) {
                    coupon = e.getAsJsonObject();
                }
            }
            if (coupon == null || !"ACTIVATE".equals(str(store.couponView(coupon), "status"))) {
                throw new Refusal("714", "This coupon cannot be used");
            }
            discount = store.couponView(coupon);
        } else if (!empty(call.str("discountCode"))) {
            promo = Coupons.promo(store, call.user, call.str("discountCode"), str(item, "saleItemId"),
                    num(spec, "guestNumber", 1));
            discount = promo;
        }
        JsonObject order = newOrder(store, call.user, item, spec, arr(call.request, "addonList"), discount,
                contact, obj(call.request, "invoiceInfo"));
        if (coupon != null) {
            coupon.addProperty("status", "USED");
            order.addProperty("couponId", str(coupon, "objectId"));
        }
        if (promo != null) {
            JsonArray used = arr(call.user, "usedPromoCodes");
            used.add(str(promo, "id"));
            call.user.add("usedPromoCodes", used);
            order.addProperty("discountCode", str(promo, "code"));
        }
        return view(order, call.user);
    }

    /** 913 when the order cannot be paid (paid, expired, not the member's); else the bank's status. */
    JsonElement pay(Call call) {
        JsonObject order = store.orders.get(call.str("orderNumber"));
        if (order == null || !str(call.user, "id").equals(str(order, "_buyerId"))
                || !"CONFIRM".equals(str(view(order, call.user), "status"))) {
            throw new Refusal("913", "This order can no longer be paid");
        }
        int status = charge(call.user, call.request);
        JsonObject response = new JsonObject();
        response.addProperty("acquirer", "TW_STAND_IN_BANK");
        response.addProperty("orderid", str(order, "orderNumber"));
        response.addProperty("status", status);
        if (status == 0) {
            markPaid(order, call.str("payType"));
            order.addProperty("withPaymentCard", bool(call.request, "saveCard") || "payByToken".equals(call.str("payType")));
            response.addProperty("authcode", String.format("%06d", store.random.nextInt(1000000)));
            response.addProperty("rectradeid", UUID.randomUUID().toString().replace("-", ""));
            response.addProperty("invoiceStatus", true);
            response.addProperty("msg", "Success");
            store.notify(call.user, "SYSTEM", "ORDER", str(order, "orderNumber"),
                    "Payment received for order " + str(order, "orderNumber") + ". Enjoy your round!");
        } else {
            response.addProperty("msg", "Declined");
        }
        return response;
    }

    /** isAvailable true: the tickets held now (paid, not teed off); false: every record, newest first. */
    JsonElement list(Call call) {
        boolean available = bool(call.request, "isAvailable");
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject order : store.orders.values()) {
            if (related(order, call.user)) {
                JsonObject view = view(order, call.user);
                if (!available || "ACTIVATE".equals(str(view, "status"))) {
                    views.add(view);
                }
            }
        }
        views.sort(Comparator.comparing((JsonObject v) -> str(v, "purchaseDate"))
                .thenComparing(v -> str(v, "orderNumber")).reversed());
        JsonArray list = new JsonArray();
        views.forEach(list::add);
        JsonObject response = new JsonObject();
        response.addProperty("total", list.size());
        response.add("list", list);
        return response;
    }

    JsonElement info(Call call) {
        JsonObject order = store.orders.get(call.str("orderNumber"));
        if (order == null || !related(order, call.user)) {
            throw new Refusal("404", "This order does not exist");
        }
        return view(order, call.user);
    }

    /**
     * Another spec of the same ticket (players; more than 6 hours before tee-off) or another ticket
     * of the same course (date; once, more than 48 hours before). The new order is paid in full (a
     * prime, or the saved card of a card-paid order); the old one becomes CHANGED.
     */
    JsonElement change(Call call) {
        JsonObject old = own(call, "ACTIVATE");
        if (!str(call.user, "id").equals(str(old, "_buyerId"))) {
            throw new Refusal("409", "A ticket given to you cannot be changed");
        }
        JsonObject oldView = view(old, call.user);
        JsonObject item = store.saleItems.get(call.str("saleItemId"));
        if (item == null || !Store.bookable(item) || !str(item, "courseId").equals(str(old, "courseId"))) {
            throw new Refusal("410", "This ticket cannot be booked");
        }
        JsonObject spec = requestedSpec(item, call.request);
        if (str(item, "saleItemId").equals(str(old, "saleItemId"))) {
            if (str(spec, "id").equals(str(obj(old, "purchaseInfo"), "selectedSpec"))) {
                throw new Refusal("400", "Please choose another number of players");
            }
            if (!bool(oldView, "isPlayerChangeable")) {
                throw new Refusal("409", "The players can no longer be changed");
            }
        } else if (bool(old, "isChanged")) {
            throw new Refusal("409", "The date of this order has already been changed once");
        } else if (num(oldView, "nowStep", 2) != 0) {
            throw new Refusal("409", "The date can only be changed more than 48 hours before tee-off");
        }
        int status;
        if (bool(old, "withPaymentCard") && !call.request.has("payType")) {
            status = arr(call.user, "cards").size() > 0 ? 0 : 10003;
        } else if (call.request.has("payType")) {
            status = charge(call.user, call.request);
        } else {
            throw new Refusal("400", "Please pay for the changed order");
        }
        if (status != 0) {
            throw new Refusal(String.valueOf(status), "The card was declined");
        }
        JsonArray addons = new JsonArray();
        for (JsonElement e : arr(old, "addonList")) {
            if (addon(item, str(e.getAsJsonObject(), "name")) != null) {
                addons.add(e);
            }
        }
        JsonObject contact = new JsonObject();
        contact.addProperty("name", str(old, "orderContactName"));
        contact.addProperty("phone", str(old, "orderContactPhone"));
        contact.addProperty("email", str(old, "orderContactEmail"));
        contact.addProperty("address", str(old, "orderContactAddress"));
        JsonObject changed = newOrder(store, call.user, item, spec, addons, null, contact, old);
        JsonArray players = new JsonArray();
        for (JsonElement name : arr(old, "playerList")) {
            if (players.size() < num(spec, "guestNumber", 1)) {
                players.add(name);
            }
        }
        changed.add("playerList", players);
        changed.addProperty("isChanged", true);
        changed.addProperty("withPaymentCard", bool(old, "withPaymentCard"));
        markPaid(changed, call.request.has("payType") ? call.str("payType") : str(old, "_payMethod"));
        old.addProperty("status", "CHANGED");
        old.addProperty("_changedTo", str(changed, "orderNumber"));
        return view(changed, call.user);
    }

    /** Refund less the fee of the step the order is in; a member's first refund is free. */
    JsonElement refund(Call call) {
        JsonObject order = own(call, "ACTIVATE");
        if (!str(call.user, "id").equals(str(order, "_buyerId"))) {
            throw new Refusal("409", "A ticket given to you cannot be refunded");
        }
        JsonObject view = view(order, call.user);
        int fee = num(view, "refundFee", 0);
        boolean first = bool(view, "isFirstRefund");
        if (first) {
            call.user.addProperty("firstRefundUsed", true);
            fee = 0;
        }
        order.addProperty("status", "REFUND");
        order.addProperty("useFirstRefund", first);
        order.addProperty("_refundFee", fee);
        order.addProperty("_refundReason", call.str("reason"));
        return null;
    }

    /** Gives a held, bought ticket to another member (923 when that cannot be). */
    JsonElement transfer(Call call) {
        JsonObject order = store.orders.get(call.str("orderNumber"));
        JsonObject to = store.findAccount(call.str("transferUsername"));
        if (order == null || to == null || to == call.user
                || !str(call.user, "id").equals(str(order, "_ownerId"))
                || !str(call.user, "id").equals(str(order, "_buyerId"))
                || !"ACTIVATE".equals(str(view(order, call.user), "status"))) {
            throw new Refusal("923", "This ticket cannot be given away");
        }
        JsonObject transfer = new JsonObject();
        transfer.addProperty("from", str(call.user, "id"));
        transfer.addProperty("to", str(to, "id"));
        transfer.addProperty("time", Store.now());
        arr(order, "_transfers").add(transfer);
        order.addProperty("_ownerId", str(to, "id"));
        String from = empty(str(call.user, "realName")) ? str(call.user, "username") : str(call.user, "realName");
        store.notify(to, "SYSTEM", "ORDER", str(order, "orderNumber"),
                from + " gave you a ticket: " + str(order, "courseName") + " " + str(order, "teeOffDate"));
        return null;
    }

    /** The names of the order's players (no more than its players), remembered for next time. */
    JsonElement setPlayers(Call call) {
        JsonObject order = store.orders.get(call.str("orderNumber"));
        if (order == null || !str(call.user, "id").equals(str(order, "_ownerId"))) {
            throw new Refusal("404", "This order does not exist");
        }
        JsonArray names = new JsonArray();
        for (JsonElement e : arr(call.request, "playerList")) {
            String name = str(e.getAsJsonObject(), "playerName");
            if (!empty(name)) {
                names.add(name.trim());
            }
        }
        if (names.size() > num(obj(order, "purchaseInfo"), "guestNumber", 1)) {
            throw new Refusal("400", "More names than players");
        }
        order.add("playerList", names);
        JsonArray cache = new JsonArray();
        names.forEach(cache::add);
        for (JsonElement name : arr(call.user, "playerCache")) {
            if (!Store.contains(cache, name.getAsString()) && cache.size() < 20) {
                cache.add(name);
            }
        }
        call.user.add("playerCache", cache);
        return null;
    }

    JsonElement playerCache(Call call) {
        JsonObject response = new JsonObject();
        response.add("playerList", arr(call.user, "playerCache").deepCopy());
        return response;
    }

    JsonElement clearPlayerCache(Call call) {
        call.user.add("playerCache", new JsonArray());
        return null;
    }

    /**
     * Saved cards: type "list" answers them in cardList (beside the response); "delete" removes
     * the card of cardId, "default" makes it the one used first.
     */
    JsonElement cardAction(Call call) {
        JsonArray cards = arr(call.user, "cards");
        if ("list".equalsIgnoreCase(call.str("type"))) {
            JsonArray list = new JsonArray();
            for (JsonElement e : cards) {
                JsonObject view = new JsonObject();
                view.addProperty("cardId", str(e.getAsJsonObject(), "cardId"));
                view.addProperty("cardType", str(e.getAsJsonObject(), "cardType"));
                view.addProperty("lastFour", str(e.getAsJsonObject(), "lastFour"));
                list.add(view);
            }
            call.extra.add("cardList", list);
            return new JsonPrimitive(true);
        }
        JsonObject card = null;
        for (JsonElement e : cards) {
            if (String.valueOf(call.str("cardId")).equals(str(e.getAsJsonObject(), "cardId"))) {
                card = e.getAsJsonObject();
            }
        }
        if (card == null) {
            throw new Refusal("404", "This card does not exist", new JsonPrimitive(false));
        }
        String type = String.valueOf(call.str("type")).toLowerCase(Locale.ROOT);
        if (type.equals("delete")) {
            cards.remove(card);
        } else if (type.equals("default")) {
            for (JsonElement e : cards) {
                e.getAsJsonObject().addProperty("isDefault", e == card);
            }
        } else {
            throw new Refusal("400", "Unknown card action: " + call.str("type"), new JsonPrimitive(false));
        }
        return new JsonPrimitive(true);
    }
}
