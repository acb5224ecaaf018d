// Stand-in for the app's backend (part of StandInServer): the server's state, seeded from
// seed.json, and the views of sale items, courses, orders and members it answers with.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class Store {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    final String baseUrl;
    final JsonObject config;
    final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    final Map<String, String> sessions = new LinkedHashMap<>();
    final Map<String, JsonObject> courses = new LinkedHashMap<>();
    final Map<String, JsonObject> saleItems = new LinkedHashMap<>();
    final Map<String, JsonObject> couponTemplates = new LinkedHashMap<>();
    final Map<String, JsonObject> giftEvents = new LinkedHashMap<>();
    final Map<String, JsonObject> news = new LinkedHashMap<>();
    final Map<String, JsonObject> pages = new LinkedHashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Map<String, byte[]> userImages = new LinkedHashMap<>();
    final List<JsonObject> textCodes = new ArrayList<>();
    final JsonArray banners;
    final JsonArray ads;
    final JsonArray promoCodes;
    final JsonArray spEvents;
    final Random random = new Random();
    boolean maintenance;
    String maintainEndDate;
    private int nextId = 1;
    private int nextOrder = 1;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        JsonObject seed;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("server/seed.json is not on the class path");
            }
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        seed = links(seed).getAsJsonObject();
        config = seed.getAsJsonObject("config");
        maintenance = bool(config, "maintenance");
        banners = arr(seed, "banners");
        ads = arr(seed, "ads");
        promoCodes = arr(seed, "promoCodes");
        spEvents = arr(seed, "spEvents");
        for (JsonElement e : arr(seed, "courses")) {
            courses.put(str(e.getAsJsonObject(), "courseId"), e.getAsJsonObject());
        }
        Map<String, JsonObject> products = byId(arr(seed, "products"));
        Map<String, JsonObject> addons = byId(arr(seed, "addons"));
        for (JsonElement e : arr(seed, "saleItems")) {
            JsonObject item = saleItem(e.getAsJsonObject(), products, addons);
            saleItems.put(str(item, "saleItemId"), item);
        }
        for (JsonElement e : arr(seed, "couponTemplates")) {
            couponTemplates.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "giftEvents")) {
            giftEvents.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "news")) {
            news.put(str(e.getAsJsonObject(), "newsId"), e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "pages")) {
            pages.put(str(e.getAsJsonObject(), "code"), e.getAsJsonObject());
        }
        for (JsonElement e : arr(seed, "accounts")) {
            JsonObject seeded = e.getAsJsonObject();
            JsonObject account = newAccount(str(seeded, "username"), str(seeded, "password"),
                    str(seeded, "nationalNumber"), str(seeded, "regionCode"));
            for (Map.Entry<String, JsonElement> field : seeded.entrySet()) {
                if (!field.getKey().equals("coupons")) {
                    account.add(field.getKey(), field.getValue().deepCopy());
                }
            }
            account.addProperty("contactEmail", str(seeded, "email"));
            for (JsonElement coupon : arr(seeded, "coupons")) {
                JsonObject granted = grantCoupon(account, str(coupon.getAsJsonObject(), "templateId"), "seed");
                granted.addProperty("status", str(coupon.getAsJsonObject(), "status"));
            }
        }
        for (JsonElement e : arr(seed, "notifications")) {
            JsonObject n = e.getAsJsonObject();
            for (JsonObject account : accounts.values()) {
                if ("*".equals(str(n, "username")) || str(account, "username").equals(str(n, "username"))) {
                    notify(account, str(n, "type"), str(n, "targetType"), str(n, "targetId"), str(n, "message"))
                            .addProperty("isRead", bool(n, "isRead"));
                }
            }
        }
        for (JsonElement e : arr(seed, "orders")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject owner = findAccount(str(o, "username"));
            JsonObject item = saleItems.get(str(o, "saleItemId"));
            JsonObject order = Orders.newOrder(this, owner, item, spec(item, str(o, "specId")),
                    arr(o, "addonList"), null, obj(o, "contactInfo"), obj(o, "invoiceInfo"));
            order.add("playerList", arr(o, "playerList"));
            if (bool(o, "paid")) {
                Orders.markPaid(order, "payByPrime");
            }
        }
    }

    // ---- JSON helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject o, String key, int otherwise) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return otherwise;
        }
        try {
            return e.getAsInt();
        } catch (RuntimeException notNumber) {
            return otherwise;
        }
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.isJsonPrimitive() && e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, JsonObject> byId(JsonArray array) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement e : array) {
            map.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        return map;
    }

    /** Seed paths of the server's own images ("/img/...") become full URLs. */
    private JsonElement links(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/img/")) {
            return new JsonPrimitive(baseUrl + e.getAsString().substring(1));
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                copy.add(links(item));
            }
            return copy;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                copy.add(field.getKey(), links(field.getValue()));
            }
            return copy;
        }
        return e;
    }

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    String newOrderNumber() {
        return String.format("GA%s%04d", LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")), nextOrder++);
    }

    static String now() {
        return LocalDateTime.now().format(MINUTE);
    }

    static String weekday(LocalDate date) {
        return date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
    }

    // ---- members ----

    JsonObject newAccount(String username, String password, String nationalNumber, String regionCode) {
        JsonObject account = new JsonObject();
        account.addProperty("id", newId("u"));
        account.addProperty("username", username);
        account.addProperty("password", password);
        account.addProperty("nationalNumber", nationalNumber);
        account.addProperty("regionCode", regionCode);
        account.addProperty("phoneNumber", Accounts.countryPhone(regionCode, nationalNumber));
        account.addProperty("referCode", UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT));
        account.addProperty("phoneVerified", false);
        account.addProperty("emailVerified", false);
        account.add("favorites", new JsonArray());
        account.add("coupons", new JsonArray());
        account.add("claimedEvents", new JsonArray());
        account.add("notifications", new JsonArray());
        account.add("playerCache", new JsonArray());
        account.add("cards", new JsonArray());
        accounts.put(str(account, "id"), account);
        return account;
    }

    /** By user name, or by e-mail (the log-in and the gift search accept either). */
    JsonObject findAccount(String name) {
        if (empty(name)) {
            return null;
        }
        for (JsonObject account : accounts.values()) {
            if (name.equals(str(account, "username"))) {
                return account;
            }
        }
        for (JsonObject account : accounts.values()) {
            if (name.equalsIgnoreCase(String.valueOf(str(account, "email")))
                    || name.equalsIgnoreCase(String.valueOf(str(account, "contactEmail")))) {
                return account;
            }
        }
        return null;
    }

    JsonObject sessionUser(String session) {
        String id = session == null ? null : sessions.get(session);
        return id == null ? null : accounts.get(id);
    }

    /** The UserInfo the app stores: every member field except the password and the server's own. */
    static JsonObject userInfo(JsonObject account) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"id", "username", "referCode", "email", "contactEmail", "phoneNumber",
                "realName", "sex", "birthday", "userImage", "address", "companyAddress", "playYear",
                "dateStartPlaying"}) {
            info.addProperty(key, str(account, key));
        }
        info.addProperty("phoneVerified", bool(account, "phoneVerified"));
        info.addProperty("emailVerified", bool(account, "emailVerified"));
        return info;
    }

    /** A coupon of the template, usable for the template's validDays from now. */
    JsonObject grantCoupon(JsonObject account, String templateId, String source) {
        JsonObject template = couponTemplates.get(templateId);
        JsonObject coupon = new JsonObject();
        coupon.addProperty("objectId", newId("cp"));
        coupon.addProperty("templateId", templateId);
        coupon.addProperty("status", "ACTIVATE");
        coupon.addProperty("availableDue", LocalDate.now().plusDays(num(template, "validDays", 30)).format(DAY));
        coupon.addProperty("source", source);
        arr(account, "coupons").add(coupon);
        return coupon;
    }

    /** The Coupon the app reads; an unused coupon past its due date reads EXPIRED. */
    JsonObject couponView(JsonObject coupon) {
        JsonObject template = couponTemplates.get(str(coupon, "templateId"));
        JsonObject view = new JsonObject();
        view.addProperty("objectId", str(coupon, "objectId"));
        view.addProperty("name", str(template, "name"));
        view.addProperty("couponShow", str(template, "couponShow"));
        view.addProperty("type", str(template, "type"));
        view.addProperty("discount", num(template, "discount", 0));
        view.addProperty("withEvent", bool(template, "withEvent"));
        String status = str(coupon, "status");
        if ("ACTIVATE".equals(status) && LocalDate.parse(str(coupon, "availableDue"), DAY).isBefore(LocalDate.now())) {
            status = "EXPIRED";
        }
        view.addProperty("status", status);
        view.addProperty("availableDue", str(coupon, "availableDue"));
        return view;
    }

    JsonObject notify(JsonObject account, String type, String targetType, String targetId, String message) {
        JsonObject n = new JsonObject();
        n.addProperty("notificationId", newId("note"));
        n.addProperty("type", type);
        n.addProperty("targetType", targetType);
        n.addProperty("targetId", targetId);
        n.addProperty("message", message);
        n.addProperty("isRead", false);
        arr(account, "notifications").add(n);
        return n;
    }

    // ---- catalogue ----

    /**
     * A seeded sale item with everything derived from its specs, products, add-ons, event and
     * course: the SaleItem the app reads, less todaySaleItemList (per request).
     */
    private JsonObject saleItem(JsonObject seeded, Map<String, JsonObject> products, Map<String, JsonObject> addons) {
        JsonObject item = seeded.deepCopy();
        String id = str(item, "saleItemId");
        LocalDate date = LocalDate.now().plusDays(num(item, "daysAhead", 7));
        item.remove("daysAhead");
        item.addProperty("ticketId", id);
        item.addProperty("teeOffDate", date.format(DAY));
        item.addProperty("teeOffWeekday", weekday(date));
        JsonObject event = obj(item, "eventInfo");
        item.addProperty("specialEvent", event != null);
        item.addProperty("eventId", event == null ? "" : str(event, "id"));
        item.addProperty("eventName", event == null ? "" : str(event, "name"));

        JsonArray productList = new JsonArray();
        JsonObject ticket = new JsonObject();
        ticket.addProperty("id", id + "-ticket");
        ticket.addProperty("name", str(item, "name"));
        ticket.addProperty("description", str(item, "briefDescription"));
        ticket.addProperty("thumbnail", str(item, "thumbnail"));
        ticket.addProperty("type", "TICKETS");
        productList.add(ticket);
        for (JsonElement p : arr(item, "products")) {
            JsonObject product = products.get(p.getAsString()).deepCopy();
            product.addProperty("type", "PRODUCT");
            productList.add(product);
        }
        item.remove("products");
        item.add("productList", productList);
        JsonArray addonList = new JsonArray();
        for (JsonElement a : arr(item, "addons")) {
            JsonObject addon = addons.get(a.getAsString()).deepCopy();
            addon.addProperty("type", "ADDON");
            addonList.add(addon);
        }
        item.remove("addons");
        item.add("addonList", addonList);

        int minPerson = Integer.MAX_VALUE, minList = Integer.MAX_VALUE, minPackage = Integer.MAX_VALUE;
        int minGuests = Integer.MAX_VALUE, maxGuests = 0, caddies = 0, carts = 0;
        int minEventPerson = Integer.MAX_VALUE, minEventPackage = Integer.MAX_VALUE;
        JsonObject minSpec = new JsonObject();
        for (JsonElement e : arr(item, "specList")) {
            JsonObject spec = e.getAsJsonObject();
            int guests = num(spec, "guestNumber", 1);
            int person = num(spec, "salePersonPrice", 0);
            int listPerson = num(spec, "listPersonPrice", person);
            int pack = person * guests;
            spec.addProperty("salePackagePrice", pack);
            spec.addProperty("listPersonPrice", listPerson);
            spec.addProperty("savePrice", (listPerson - person) * guests);
            if (!spec.has("markupPrice")) {
                spec.addProperty("markupPrice", "0");
            }
            if (!spec.has("listMarkupPrice")) {
                spec.addProperty("listMarkupPrice", "0");
            }
            if (event != null) {
                int eventPackage = pack - offer(event, pack, guests);
                JsonObject eventPrice = new JsonObject();
                eventPrice.addProperty("name", str(event, "name"));
                eventPrice.addProperty("salePackagePrice", eventPackage);
                eventPrice.addProperty("salePersonPrice", eventPackage / guests);
                eventPrice.addProperty("minPlayerPrice", eventPackage / guests);
                spec.add("eventPriceInfo", eventPrice);
                minEventPerson = Math.min(minEventPerson, eventPackage / guests);
                minEventPackage = Math.min(minEventPackage, eventPackage);
            }
            if (person < minPerson) {
                minPerson = person;
                minSpec = spec.deepCopy();
            }
            minList = Math.min(minList, listPerson);
            minPackage = Math.min(minPackage, pack);
            minGuests = Math.min(minGuests, guests);
            maxGuests = Math.max(maxGuests, guests);
            caddies = Math.max(caddies, num(spec, "caddyNumber", 0));
            carts = Math.max(carts, num(spec, "cartNumber", 0));
        }
        item.addProperty("specNum", arr(item, "specList").size());
        item.addProperty("minPlayerPrice", minPerson);
        item.addProperty("minPlayerListPrice", minList);
        item.addProperty("listPrice", minList * minGuests);
        item.addProperty("saleItemPrice", minPackage);
        item.add("minPriceSpec", minSpec);
        item.addProperty("guestNumberShow", minGuests == maxGuests ? String.valueOf(minGuests) : minGuests + "-" + maxGuests);
        item.addProperty("caddyNumberShow", caddies);
        item.addProperty("cartNumberShow", carts);
        if (event != null) {
            JsonObject eventPrice = new JsonObject();
            eventPrice.addProperty("name", str(event, "name"));
            eventPrice.addProperty("minPlayerPrice", minEventPerson);
            eventPrice.addProperty("salePersonPrice", minEventPerson);
            eventPrice.addProperty("salePackagePrice", minEventPackage);
            item.add("eventPriceInfo", eventPrice);
        }
        JsonObject courseInfo = courses.get(str(item, "courseId")).deepCopy();
        courseInfo.addProperty("isFavorite", false);
        item.add("courseInfo", courseInfo);
        return item;
    }

    /** The event's offer on a total, by the app's rules (TicketOrderFragment.applyDiscount). */
    static int offer(JsonObject event, int total, int guests) {
        if (event == null) {
            return 0;
        }
        int now = Integer.parseInt(str(event, "nowDiscount").trim());
        switch (String.valueOf(str(event, "eventType"))) {
            case "PERCENT_DISCOUNT":
                return total - Math.round(now * total / 100f);
            case "PERSON_DISCOUNT":
                return now * guests;
            case "PRICE_DISCOUNT":
                return now;
            default:
                return 0;
        }
    }

    static JsonObject spec(JsonObject item, String specId) {
        for (JsonElement e : arr(item, "specList")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(specId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static LocalDateTime teeOff(JsonObject itemOrOrder) {
        return LocalDateTime.parse(str(itemOrOrder, "teeOffDate") + " " + str(itemOrOrder, "teeOffTime"), MINUTE);
    }

    /** On sale and not yet teed off: what searches, lists and new orders may use. */
    static boolean bookable(JsonObject item) {
        String status = str(item, "status");
        return (status == null || status.equals("ONSALE")) && teeOff(item).isAfter(LocalDateTime.now());
    }

    /** The SaleItem the app reads, with the other tickets of its course on the same day. */
    JsonObject saleItemView(JsonObject item, boolean withSameDay) {
        JsonObject view = item.deepCopy();
        if (withSameDay) {
            JsonArray sameDay = new JsonArray();
            for (JsonObject other : saleItems.values()) {
                if (other != item && bookable(other) && str(other, "courseId").equals(str(item, "courseId"))
                        && str(other, "teeOffDate").equals(str(item, "teeOffDate"))) {
                    sameDay.add(saleItemView(other, false));
                }
            }
            JsonObject list = new JsonObject();
            list.addProperty("total", sameDay.size());
            list.add("list", sameDay);
            view.add("todaySaleItemList", list);
        }
        return view;
    }

    // ---- text codes ----

    /** A 4-digit code sent to a phone for a user name; the log (stdout) stands for the SMS. */
    JsonObject sendTextCode(String username, String phoneNumber) {
        JsonObject code = new JsonObject();
        code.addProperty("username", username);
        code.addProperty("phoneNumber", phoneNumber);
        code.addProperty("code", String.format("%04d", random.nextInt(10000)));
        code.addProperty("sentAt", System.currentTimeMillis());
        code.addProperty("validated", false);
        textCodes.add(code);
        System.out.println("[stand-in server] text code " + str(code, "code") + " sent to +" + phoneNumber
                + " for " + username);
        return code;
    }

    /** The last code sent for a user name or to a phone, while it is still good (10 minutes). */
    JsonObject lastTextCode(String key, String field) {
        for (int i = textCodes.size() - 1; i >= 0; i--) {
            JsonObject code = textCodes.get(i);
            if (key != null && key.equals(str(code, field))) {
                long age = System.currentTimeMillis() - code.get("sentAt").getAsLong();
                return age <= Duration.ofMinutes(10).toMillis() ? code : null;
            }
        }
        return null;
    }
}
