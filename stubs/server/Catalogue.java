// Stand-in for the app's backend (part of StandInServer): the header check, the home page, the
// ticket search, ticket and course pages, favourites, news, web pages and notifications.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import server.StandInServer.Call;
import server.StandInServer.Refusal;

import static server.Store.arr;
import static server.Store.bool;
import static server.Store.empty;
import static server.Store.num;
import static server.Store.str;

final class Catalogue {
    private final Store store;

    Catalogue(Store store) {
        this.store = store;
    }

    private List<JsonObject> bookable() {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : store.saleItems.values()) {
            if (Store.bookable(item)) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparing(Store::teeOff));
        return items;
    }

    private static JsonObject list(List<JsonObject> items, int offset, int max, Store store) {
        JsonArray list = new JsonArray();
        for (int i = Math.max(offset, 0); i < items.size() && list.size() < max; i++) {
            list.add(store.saleItemView(items.get(i), false));
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", items.size());
        result.add("list", list);
        return result;
    }

    private int minPlayerPrice(String courseId) {
        int min = 0;
        for (JsonObject item : bookable()) {
            int price = num(item, "minPlayerPrice", 0);
            if (str(item, "courseId").equals(courseId) && (min == 0 || price < min)) {
                min = price;
            }
        }
        return min;
    }

    /** App settings, badge counts for the member (if any) and the maintenance state. */
    JsonElement header(Call call) {
        JsonObject response = new JsonObject();
        response.add("categoryList", store.config.get("categories"));
        JsonObject counter = new JsonObject();
        int events = 0;
        int unread = 0;
        if (call.user != null) {
            for (JsonObject event : store.giftEvents.values()) {
                if (!Store.contains(arr(call.user, "claimedEvents"), str(event, "id"))) {
                    events++;
                }
            }
            for (JsonElement n : arr(call.user, "notifications")) {
                if (!bool(n.getAsJsonObject(), "isRead")) {
                    unread++;
                }
            }
        }
        counter.addProperty("event", events);
        counter.addProperty("notification", unread);
        response.add("counter", counter);
        JsonObject android = new JsonObject();
        android.addProperty("forceUpdateVersion", str(store.config, "forceUpdateVersion"));
        JsonObject config = new JsonObject();
        config.add("android", android);
        response.add("welnenixStoreConfig", config);
        response.add("languageList", store.config.get("languages"));
        response.addProperty("maintainStatus", store.maintenance);
        if (store.maintenance) {
            if (store.maintainEndDate == null) {
                store.maintainEndDate = LocalDateTime.now().plusHours(2).format(Store.MINUTE);
            }
            JsonObject info = new JsonObject();
            info.addProperty("endDate", store.maintainEndDate);
            info.addProperty("message", str(store.config, "maintainMessage"));
            response.add("maintainInfo", info);
        } else {
            response.add("maintainInfo", null);
        }
        JsonArray courses = new JsonArray();
        for (JsonObject course : store.courses.values()) {
            JsonObject c = new JsonObject();
            c.addProperty("objectId", str(course, "courseId"));
            c.addProperty("courseName", str(course, "name"));
            c.addProperty("area", str(course, "area"));
            c.addProperty("county", str(course, "county"));
            c.addProperty("courseDescription", str(course, "briefDescription"));
            c.addProperty("courseImage", str(course, "courseImage"));
            c.addProperty("holesCount", num(course, "holesCount", 18));
            c.addProperty("latitude", course.get("courseLat").getAsDouble());
            c.addProperty("longitude", course.get("courseLong").getAsDouble());
            c.addProperty("minPlayerPrice", minPlayerPrice(str(course, "courseId")));
            courses.add(c);
        }
        response.add("searchCourseList", courses);
        return response;
    }

    /** Home page: banners, ads, the classic courses and the tickets on sale (smart-cart ones apart). */
    JsonElement index(Call call) {
        JsonObject response = new JsonObject();
        response.add("banner", store.banners);
        List<JsonObject> items = bookable();
        List<JsonObject> smartCart = new ArrayList<>();
        for (JsonObject item : items) {
            if (bool(item, "isSmartCart")) {
                smartCart.add(item);
            }
        }
        response.add("saleItemList", list(items, 0, 10, store));
        response.add("smartCartItemList", list(smartCart, 0, 10, store));
        JsonArray classics = new JsonArray();
        JsonArray courseNames = new JsonArray();
        for (JsonObject course : store.courses.values()) {
            if (bool(course, "classic")) {
                JsonObject classic = new JsonObject();
                classic.addProperty("courseId", str(course, "courseId"));
                classic.addProperty("courseImage", str(course, "courseImage"));
                classic.addProperty("courseName", str(course, "name"));
                classic.addProperty("courseShortName", empty(str(course, "courseShortName")) ? "" : str(course, "courseShortName"));
                classic.addProperty("minPlayerPrice", minPlayerPrice(str(course, "courseId")));
                classics.add(classic);
            }
            JsonObject name = new JsonObject();
            name.addProperty("courseName", str(course, "name"));
            courseNames.add(name);
        }
        response.add("welnenixClassicList", classics);
        response.add("courseList", courseNames);
        response.add("adsList", store.ads);
        return response;
    }

    /** The ticket search: SearchRequest's filters, order and paging (max from offset). */
    JsonElement search(Call call) {
        JsonObject r = call.request;
        int priceMin = num(r, "priceMin", 0);
        Integer priceMax = r.has("priceMax") ? num(r, "priceMax", Integer.MAX_VALUE) : null;
        List<String> labels = new ArrayList<>();
        if (!empty(str(r, "includeLabel"))) {
            for (String label : str(r, "includeLabel").split(",")) {
                labels.add(label.trim());
            }
        }
        int player = num(r, "player", 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : bookable()) {
            JsonObject course = store.courses.get(str(item, "courseId"));
            int price = num(item, "minPlayerPrice", 0);
            if (price < priceMin || (priceMax != null && price > priceMax)) {
                continue;
            }
            boolean labelled = true;
            for (String label : labels) {
                labelled &= bool(item, label.equals("smartCart") ? "isSmartCart" : label);
            }
            if (!labelled) {
                continue;
            }
            if (player != 0) {
                boolean hasSpec = false;
                for (JsonElement spec : arr(item, "specList")) {
                    hasSpec |= num(spec.getAsJsonObject(), "guestNumber", 0) == player;
                }
                if (!hasSpec) {
                    continue;
                }
            }
            if (r.has("teeOffDate") && !str(r, "teeOffDate").equals(str(item, "teeOffDate"))) {
                continue;
            }
            if (r.has("region") && !str(r, "region").equals(str(course, "area"))) {
                continue;
            }
            if (r.has("courseName")) {
                String wanted = str(r, "courseName").toLowerCase(Locale.ROOT);
                if (!str(course, "name").toLowerCase(Locale.ROOT).contains(wanted)
                        && !String.valueOf(str(course, "courseShortName")).toLowerCase(Locale.ROOT).contains(wanted)) {
                    continue;
                }
            }
            if (r.has("type") && !str(r, "type").equals(str(item, "ticketType"))) {
                continue;
            }
            if (r.has("categoryId") && !str(r, "categoryId").equals(str(item, "categoryId"))) {
                continue;
            }
            found.add(item);
        }
        String order = r.has("order") ? str(r, "order") : "teeoffdate";
        Comparator<JsonObject> byDate = Comparator.comparing(Store::teeOff);
        Comparator<JsonObject> byPrice = Comparator.comparingInt(item -> num(item, "minPlayerPrice", 0));
        switch (order) {
            case "teeoffdateDesc":
                found.sort(byDate.reversed());
                break;
            case "minPlayerPrice":
                found.sort(byPrice.thenComparing(byDate));
                break;
            case "minPlayerPriceDesc":
                found.sort(byPrice.reversed().thenComparing(byDate));
                break;
            default:
                found.sort(byDate);
        }
        int max = num(r, "max", 0);
        return list(found, num(r, "offset", 0), max > 0 ? max : 20, store);
    }

    JsonElement saleItem(Call call) {
        JsonObject item = store.saleItems.get(call.str("saleItemId"));
        if (item == null) {
            throw new Refusal("404", "This ticket does not exist");
        }
        JsonObject view = store.saleItemView(item, true);
        if (!Store.bookable(item) && "ONSALE".equals(str(item, "status"))) {
            view.addProperty("status", "OFFSALE");
        }
        return view;
    }

    /** The course, the member's favourite mark, and its tickets on sale by day. */
    JsonElement course(Call call) {
        JsonObject course = store.courses.get(call.str("courseId"));
        if (course == null) {
            throw new Refusal("404", "This course does not exist");
        }
        JsonObject view = course.deepCopy();
        view.addProperty("isFavorite", call.user != null && Store.contains(arr(call.user, "favorites"), call.str("courseId")));
        Map<String, List<JsonObject>> byDay = new TreeMap<>();
        for (JsonObject item : bookable()) {
            if (str(item, "courseId").equals(call.str("courseId"))) {
                byDay.computeIfAbsent(str(item, "teeOffDate"), day -> new ArrayList<>()).add(item);
            }
        }
        JsonArray days = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> day : byDay.entrySet()) {
            JsonObject tickets = new JsonObject();
            LocalDate date = LocalDate.parse(day.getKey(), Store.DAY);
            tickets.addProperty("date", day.getKey());
            tickets.addProperty("dateShow", date.format(DateTimeFormatter.ofPattern("MM/dd")) + " (" + Store.weekday(date) + ")");
            int min = Integer.MAX_VALUE;
            JsonArray list = new JsonArray();
            for (JsonObject item : day.getValue()) {
                min = Math.min(min, num(item, "minPlayerPrice", 0));
                list.add(store.saleItemView(item, false));
            }
            tickets.addProperty("minPlayerPrice", min);
            tickets.addProperty("total", list.size());
            tickets.add("ticketsList", list);
            days.add(tickets);
        }
        view.add("ticketsList", days);
        return view;
    }

    JsonElement favorite(Call call) {
        String courseId = call.str("courseId");
        if (!store.courses.containsKey(courseId)) {
            throw new Refusal("404", "This course does not exist");
        }
        JsonArray favorites = arr(call.user, "favorites");
        boolean wanted = bool(call.request, "isFavorite");
        JsonArray updated = new JsonArray();
        for (JsonElement id : favorites) {
            if (!id.getAsString().equals(courseId)) {
                updated.add(id);
            }
        }
        if (wanted) {
            updated.add(courseId);
        }
        call.user.add("favorites", updated);
        JsonObject response = new JsonObject();
        response.addProperty("isFavorite", wanted);
        return response;
    }

    /** A web page by code; an unknown code answers an empty page with an errorMsg. */
    JsonElement page(Call call) {
        JsonObject page = store.pages.get(call.str("code"));
        if (page == null) {
            JsonObject empty = new JsonObject();
            empty.addProperty("objectId", "");
            empty.addProperty("code", String.valueOf(call.str("code")));
            empty.addProperty("name", "");
            empty.addProperty("title", "");
            empty.addProperty("content", "");
            throw new Refusal("404", "This page does not exist", empty);
        }
        return page;
    }

    JsonElement newsList(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject item : store.news.values()) {
            JsonObject brief = item.deepCopy();
            brief.remove("content");
            list.add(brief);
        }
        JsonObject response = new JsonObject();
        response.addProperty("total", list.size());
        response.add("list", list);
        return response;
    }

    JsonElement newsInfo(Call call) {
        JsonObject item = store.news.get(call.str("newsId"));
        if (item == null) {
            throw new Refusal("404", "This news does not exist");
        }
        return item;
    }

    /** The member's notifications, newest first. */
    JsonElement notifications(Call call) {
        JsonArray all = arr(call.user, "notifications");
        JsonArray list = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            list.add(all.get(i).deepCopy());
        }
        JsonObject response = new JsonObject();
        response.addProperty("total", list.size());
        response.add("list", list);
        return response;
    }

    JsonElement markRead(Call call) {
        for (JsonElement n : arr(call.user, "notifications")) {
            if (str(n.getAsJsonObject(), "notificationId").equals(call.str("notificationId"))) {
                n.getAsJsonObject().addProperty("isRead", !call.request.has("isRead") || bool(call.request, "isRead"));
                return new JsonPrimitive(str(n.getAsJsonObject(), "notificationId"));
            }
        }
        throw new Refusal("404", "This notification does not exist");
    }
}
