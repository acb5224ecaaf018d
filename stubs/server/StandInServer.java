// Stand-in for the app's backend server (ApiService's "POST api/<method>" calls), which is not
// available here: a plain JDK HTTP server on 127.0.0.1 with its state in memory, seeded from
// server/seed.json. It also serves the images its replies link to (/img/, /qrcode/, /userimage/).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class StandInServer {

    /** One endpoint: answers the "response" of a successful reply, or throws a Refusal. */
    interface Endpoint {
        JsonElement answer(Call call);
    }

    /** A call as the endpoints see it: the request block, and the member when the session is valid. */
    static final class Call {
        final JsonObject request;
        final JsonObject user;
        /** Fields the reply carries beside "response" (userCardAction's cardList). */
        final JsonObject extra = new JsonObject();

        Call(JsonObject request, JsonObject user) {
            this.request = request;
            this.user = user;
        }

        String str(String key) {
            return Store.str(request, key);
        }
    }

    /** A refused call: the envelope's statusCode and errorMsg, and the HTTP code it goes with. */
    static final class Refusal extends RuntimeException {
        final int http;
        final String statusCode;
        final JsonElement response;

        Refusal(String statusCode, String message) {
            this(200, statusCode, message, null);
        }

        Refusal(String statusCode, String message, JsonElement response) {
            this(200, statusCode, message, response);
        }

        Refusal(int http, String statusCode, String message, JsonElement response) {
            super(message);
            this.http = http;
            this.statusCode = statusCode;
            this.response = response;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** What the app sends in the apiKey header of deleteUser. */
    private static final String API_KEY = "golfacestore-android";

    private final HttpServer http;
    private final Store store;
    private final Map<String, Endpoint> open = new HashMap<>();
    private final Map<String, Endpoint> member = new HashMap<>();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        Accounts accounts = new Accounts(store);
        Catalogue catalogue = new Catalogue(store);
        Coupons coupons = new Coupons(store);
        Orders orders = new Orders(store);

        open.put("getHeader", catalogue::header);
        open.put("getIndex", catalogue::index);
        open.put("getSaleItemList", catalogue::search);
        open.put("getSaleItemInfo", catalogue::saleItem);
        open.put("getCourseInfo", catalogue::course);
        open.put("getPageContent", catalogue::page);
        open.put("getNewsList", catalogue::newsList);
        open.put("getNewsInfo", catalogue::newsInfo);
        open.put("getUserSession", accounts::logIn);
        open.put("register", accounts::register);
        open.put("checkUsernameExist", accounts::checkUsername);
        open.put("sendPhoneVerification", accounts::sendCode);
        open.put("validatePhoneVerification", accounts::validateCode);
        open.put("forgotPassword", accounts::forgotPassword);
        open.put("resetPassword", accounts::resetPassword);

        member.put("setUserInfo", accounts::setUserInfo);
        member.put("changePhoneNumber", accounts::changePhone);
        member.put("registerDevice", accounts::registerDevice);
        member.put("searchUserInfo", accounts::searchUser);
        member.put("setUserFavoriteCourse", catalogue::favorite);
        member.put("getNotificationList", catalogue::notifications);
        member.put("markNotificationRead", catalogue::markRead);
        member.put("getCouponList", coupons::list);
        member.put("checkCouponDiscount", coupons::checkCode);
        member.put("getCouponEventInfo", coupons::events);
        member.put("triggerGiftEvent", coupons::gift);
        member.put("triggerSPEvent", coupons::special);
        member.put("orderCreate", orders::create);
        member.put("orderPay", orders::pay);
        member.put("getOrderList", orders::list);
        member.put("getOrderInfo", orders::info);
        member.put("orderChange", orders::change);
        member.put("userOrderRefund", orders::refund);
        member.put("orderTransfer", orders::transfer);
        member.put("setPlayerInfo", orders::setPlayers);
        member.put("getOrderPlayerCache", orders::playerCache);
        member.put("clearOrderPlayerCache", orders::clearPlayerCache);
        member.put("userCardAction", orders::cardAction);

        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
    }

    /** Starts a server on 127.0.0.1 at the port (0: any free port). */
    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", what ApiService.Companion.setBaseUrl takes. */
    public String getBaseUrl() {
        return store.baseUrl;
    }

    /** The last text code sent to a phone ("886912345678") or for a user name, or null. */
    public String getTextCode(String phoneOrUsername) {
        synchronized (store) {
            JsonObject code = store.lastTextCode(phoneOrUsername, "phoneNumber");
            if (code == null) {
                code = store.lastTextCode(phoneOrUsername, "username");
            }
            return code == null ? null : Store.str(code, "code");
        }
    }

    /**
     * Maintenance on: every call but getHeader answers 503, and getHeader reports maintainStatus
     * and maintainInfo (ending two hours from now).
     */
    public void setMaintenance(boolean on) {
        synchronized (store) {
            store.maintenance = on;
            store.maintainEndDate = null;
        }
    }

    /** The lowest app version the server still serves (getHeader's forceUpdateVersion). */
    public void setForceUpdateVersion(String version) {
        synchronized (store) {
            store.config.addProperty("forceUpdateVersion", version);
        }
    }

    /**
     * Puts copies of a ticket on sale on the days after its own (ids "s7c1", "s7c2", ...): more
     * tickets than one page of a search holds.
     */
    public void addSaleItemCopies(String saleItemId, int copies) {
        synchronized (store) {
            JsonObject item = store.saleItems.get(saleItemId);
            LocalDate day = LocalDate.parse(Store.str(item, "teeOffDate"), Store.DAY);
            for (int i = 1; i <= copies; i++) {
                JsonObject copy = item.deepCopy();
                String id = saleItemId + "c" + i;
                copy.addProperty("saleItemId", id);
                copy.addProperty("ticketId", id);
                copy.addProperty("teeOffDate", day.plusDays(i).format(Store.DAY));
                copy.addProperty("teeOffWeekday", Store.weekday(day.plusDays(i)));
                store.saleItems.put(id, copy);
            }
        }
    }

    /** A copy of a member as the server holds it (by user name or e-mail), or null. */
    public JsonObject getAccount(String usernameOrEmail) {
        synchronized (store) {
            JsonObject account = store.findAccount(usernameOrEmail);
            return account == null ? null : account.deepCopy();
        }
    }

    /** A copy of an order as the server holds it, or null. */
    public JsonObject getOrder(String orderNumber) {
        synchronized (store) {
            JsonObject order = store.orders.get(orderNumber);
            return order == null ? null : order.deepCopy();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(exchange, path.substring("/api/".length()));
            } else if (exchange.getRequestMethod().equals("GET")) {
                image(exchange, path);
            } else {
                send(exchange, 404, null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, envelope("FAIL", "500", "Server error: " + e, null));
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String method) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String session = exchange.getRequestHeaders().getFirst("session");
        synchronized (store) {
            if (store.maintenance && !method.equals("getHeader")) {
                send(exchange, 503, envelope("MAINTAIN", "503", "The service is under maintenance", null));
                return;
            }
            JsonObject user = store.sessionUser(session);
            if (method.equals("deleteUser")) {
                if (!exchange.getRequestMethod().equals("DELETE")) {
                    send(exchange, 405, null);
                } else if (!API_KEY.equals(exchange.getRequestHeaders().getFirst("apiKey"))) {
                    send(exchange, 403, envelope("FAIL", "403", "Unknown apiKey", null));
                } else if (user == null) {
                    send(exchange, 401, envelope("FAIL", "401", "Please log in again", null));
                } else {
                    Accounts.delete(store, user);
                    exchange.sendResponseHeaders(204, -1);
                }
                return;
            }
            Endpoint endpoint = open.get(method);
            if (endpoint == null) {
                endpoint = member.get(method);
                if (endpoint != null && user == null) {
                    send(exchange, 401, envelope("FAIL", "401", "Please log in again", null));
                    return;
                }
            }
            if (endpoint == null || !exchange.getRequestMethod().equals("POST")) {
                send(exchange, 404, envelope("FAIL", "404", "No such call: " + method, null));
                return;
            }
            JsonObject request = new JsonObject();
            if (!body.isEmpty()) {
                JsonElement parsed = new JsonParser().parse(body);
                if (parsed.isJsonObject() && Store.obj(parsed.getAsJsonObject(), "request") != null) {
                    request = Store.obj(parsed.getAsJsonObject(), "request");
                }
            }
            try {
                Call call = new Call(request, user);
                JsonObject reply = envelope("SUCCESS", null, null, endpoint.answer(call));
                call.extra.entrySet().forEach(field -> reply.add(field.getKey(), field.getValue()));
                send(exchange, 200, reply);
            } catch (Refusal refusal) {
                send(exchange, refusal.http, envelope("FAIL", refusal.statusCode, refusal.getMessage(), refusal.response));
            }
        }
    }

    private static JsonObject envelope(String status, String statusCode, String errorMsg, JsonElement response) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", status);
        envelope.addProperty("statusCode", statusCode);
        envelope.addProperty("errorMsg", errorMsg);
        envelope.add("response", response);
        return envelope;
    }

    private static void send(HttpExchange exchange, int code, JsonObject json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /**
     * /img/NAME.png: a plain picture of one colour picked by NAME; /qrcode/ORDER.png: the order's
     * QR code; /userimage/NAME.jpg: a picture a member sent with setUserInfo.
     */
    private void image(HttpExchange exchange, String path) throws IOException {
        byte[] bytes = null;
        String type = "image/png";
        synchronized (store) {
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                BufferedImage picture = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
                int rgb = 0x404040 | (path.hashCode() & 0x7f7f7f);
                for (int y = 0; y < picture.getHeight(); y++) {
                    for (int x = 0; x < picture.getWidth(); x++) {
                        picture.setRGB(x, y, rgb);
                    }
                }
                bytes = png(picture);
            } else if (path.startsWith("/qrcode/") && path.endsWith(".png")) {
                String orderNumber = path.substring("/qrcode/".length(), path.length() - 4);
                if (store.orders.containsKey(orderNumber)) {
                    bytes = png(qrCode(orderNumber));
                }
            } else if (path.startsWith("/userimage/")) {
                bytes = store.userImages.get(path.substring("/userimage/".length()));
                type = "image/jpeg";
            }
        }
        if (bytes == null) {
            send(exchange, 404, null);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static BufferedImage qrCode(String orderNumber) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(orderNumber, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage picture = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    picture.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            return picture;
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(BufferedImage picture) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    /** Runs the server alone: {@code StandInServer [port]} (8080 unless given; 0 = any free port). */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = start(port);
        System.out.println("[stand-in server] listening on " + server.getBaseUrl()
                + " (POST api/<method>; text codes are printed here)");
    }
}
