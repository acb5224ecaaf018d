// Stand-in for the app's backend (part of StandInServer): members. Register by phone with a text
// code, log in by user name or e-mail, passwords, phone change, profile, device token, delete.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import server.StandInServer.Call;
import server.StandInServer.Refusal;

import static server.Store.bool;
import static server.Store.empty;
import static server.Store.str;

final class Accounts {
    /** Wrong passwords in a row that lock an account, and for how long. */
    private static final int MAX_FAILED_LOG_INS = 5;
    private static final int LOCK_MINUTES = 15;

    private final Store store;

    Accounts(Store store) {
        this.store = store;
    }

    /** The phone as the app sends it in phoneNumber: country calling code + national number. */
    static String countryPhone(String regionCode, String nationalNumber) {
        if (empty(regionCode) || empty(nationalNumber)) {
            return null;
        }
        int countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode.toUpperCase(Locale.ROOT));
        String national = nationalNumber.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        return countryCode + national;
    }

    private JsonObject byPhone(String phoneNumber) {
        for (JsonObject account : store.accounts.values()) {
            if (phoneNumber != null && phoneNumber.equals(str(account, "phoneNumber"))) {
                return account;
            }
        }
        return null;
    }

    private static Refusal noAccount() {
        return new Refusal("603", "This account does not exist");
    }

    /** A new account waiting for its phone check; the text code goes out at once. */
    JsonElement register(Call call) {
        String username = call.str("username");
        String phone = countryPhone(call.str("regionCode"), call.str("nationalNumber"));
        if (empty(username) || empty(call.str("password")) || phone == null) {
            throw new Refusal("400", "Please enter your phone number");
        }
        JsonObject existing = store.findAccount(username);
        JsonObject samePhone = byPhone(phone);
        if ((existing != null && bool(existing, "phoneVerified")) || (samePhone != null && bool(samePhone, "phoneVerified"))) {
            throw new Refusal("601", "This phone number is already registered");
        }
        // An unfinished registration of the same number starts over.
        if (existing != null) {
            store.accounts.remove(str(existing, "id"));
        }
        if (samePhone != null) {
            store.accounts.remove(str(samePhone, "id"));
        }
        store.newAccount(username, call.str("password"), call.str("nationalNumber"), call.str("regionCode"));
        store.sendTextCode(username, phone);
        JsonObject response = new JsonObject();
        response.addProperty("username", username);
        response.addProperty("nationalNumber", call.str("nationalNumber"));
        response.addProperty("regionCode", call.str("regionCode"));
        return response;
    }

    /** Free (success) or taken by a registered member (601). */
    JsonElement checkUsername(Call call) {
        JsonObject account = store.findAccount(call.str("username"));
        if (account != null && bool(account, "phoneVerified")) {
            throw new Refusal("601", "This phone number is already registered");
        }
        return null;
    }

    /** A text code to phoneNumber for the member username (for a phone change: the old name, the new phone). */
    JsonElement sendCode(Call call) {
        String username = call.str("username");
        String phone = call.str("phoneNumber");
        JsonObject account = store.findAccount(username);
        if (account == null) {
            throw noAccount();
        }
        if (empty(phone)) {
            throw new Refusal("400", "Please enter your phone number");
        }
        JsonObject other = byPhone(phone);
        if (other != null && other != account && bool(other, "phoneVerified")) {
            throw new Refusal("601", "This phone number is already registered");
        }
        store.sendTextCode(username, phone);
        JsonObject response = new JsonObject();
        response.addProperty("username", username);
        response.addProperty("phoneNumber", phone);
        return response;
    }

    JsonElement validateCode(Call call) {
        JsonObject code = store.lastTextCode(call.str("username"), "username");
        if (code == null) {
            throw new Refusal("606", "The verification code has expired. Please send a new one");
        }
        if (!str(code, "code").equals(call.str("verificationCode"))) {
            throw new Refusal("605", "The verification code is wrong");
        }
        code.addProperty("validated", true);
        JsonObject account = store.findAccount(call.str("username"));
        if (account != null && str(code, "phoneNumber").equals(str(account, "phoneNumber"))) {
            account.addProperty("codeValidated", true);
        }
        return null;
    }

    /** By user name or e-mail; 603 none, 604 wrong password, HTTP 429 while locked. */
    JsonElement logIn(Call call) {
        JsonObject account = store.findAccount(call.str("username"));
        if (account == null) {
            throw noAccount();
        }
        String lockedUntil = str(account, "lockedUntil");
        if (lockedUntil != null && LocalDateTime.parse(lockedUntil).isAfter(LocalDateTime.now())) {
            throw new Refusal(429, "429", "Too many wrong passwords. Please try again later", null);
        }
        if (!str(account, "password").equals(call.str("password"))) {
            int failed = Store.num(account, "failedLogIns", 0) + 1;
            account.addProperty("failedLogIns", failed);
            if (failed >= MAX_FAILED_LOG_INS) {
                account.addProperty("lockedUntil", LocalDateTime.now().plusMinutes(LOCK_MINUTES).toString());
                account.addProperty("failedLogIns", 0);
            }
            throw new Refusal("604", "Wrong password");
        }
        account.addProperty("failedLogIns", 0);
        account.remove("lockedUntil");
        String session = UUID.randomUUID().toString().replace("-", "");
        store.sessions.put(session, str(account, "id"));
        JsonObject response = new JsonObject();
        response.addProperty("session", session);
        response.add("userInfo", Store.userInfo(account));
        return response;
    }

    /** Only the keys sent change (none when the e-mail is refused); the reply is the whole UserInfo. */
    JsonElement setUserInfo(Call call) {
        JsonObject account = call.user;
        String email = call.str("email");
        if (email != null) {
            JsonObject other = store.findAccount(email);
            if (!email.isEmpty() && !email.contains("@")) {
                throw new Refusal("400", "Please enter a valid e-mail address");
            }
            if (other != null && other != account && !email.isEmpty()) {
                throw new Refusal("602", "This e-mail is used by another account");
            }
        }
        for (String key : new String[]{"realName", "sex", "birthday", "dateStartPlaying", "address", "companyAddress", "playYear"}) {
            if (call.request.has(key)) {
                account.addProperty(key, call.str(key));
            }
        }
        if (email != null) {
            account.addProperty("email", email);
            account.addProperty("contactEmail", email);
        }
        String password = call.str("password");
        if (password != null) {
            if (password.isEmpty()) {
                throw new Refusal("400", "Please enter a password");
            }
            account.addProperty("password", password);
        }
        if (bool(call.request, "phoneVerified") && bool(account, "codeValidated")) {
            account.addProperty("phoneVerified", true);
        }
        String image = call.str("userImage");
        if (image != null) {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(image);
            } catch (IllegalArgumentException e) {
                throw new Refusal("400", "The picture could not be read");
            }
            String name = str(account, "id") + "-" + store.newId("i") + ".jpg";
            store.userImages.put(name, bytes);
            account.addProperty("userImage", store.baseUrl + "userimage/" + name);
        }
        return Store.userInfo(account);
    }

    /** After the code sent to the new phone (for the old user name) was validated. */
    JsonElement changePhone(Call call) {
        JsonObject account = call.user;
        String username = call.str("username");
        String phone = call.str("phoneNumber");
        JsonObject code = store.lastTextCode(str(account, "username"), "username");
        if (code == null || !bool(code, "validated") || !str(code, "phoneNumber").equals(phone)) {
            throw new Refusal("605", "Please verify the new phone number first");
        }
        JsonObject other = store.findAccount(username);
        if (empty(username) || (other != null && other != account)) {
            throw new Refusal("601", "This phone number is already registered");
        }
        account.addProperty("username", username);
        account.addProperty("phoneNumber", phone);
        account.addProperty("nationalNumber", call.str("nationalNumber"));
        account.addProperty("regionCode", call.str("regionCode"));
        code.addProperty("validated", false);
        code.addProperty("sentAt", 0L);
        JsonObject response = new JsonObject();
        response.addProperty("username", username);
        response.addProperty("phoneNumber", phone);
        response.addProperty("nationalNumber", call.str("nationalNumber"));
        response.addProperty("regionCode", call.str("regionCode"));
        return response;
    }

    /** Email: a reset mail (to the log). Phone: a text code for the member, checked against the phone. */
    JsonElement forgotPassword(Call call) {
        String type = call.str("type");
        JsonObject response = new JsonObject();
        response.addProperty("type", type);
        if ("Email".equals(type)) {
            JsonObject account = empty(call.str("email")) || !call.str("email").contains("@") ? null : store.findAccount(call.str("email"));
            if (account == null) {
                throw noAccount();
            }
            System.out.println("[stand-in server] password reset mail sent to " + call.str("email")
                    + " for " + str(account, "username"));
            return response;
        }
        if ("Phone".equals(type)) {
            JsonObject account = store.findAccount(call.str("username"));
            if (account == null || !String.valueOf(str(account, "phoneNumber")).equals(call.str("phoneNumber"))) {
                throw noAccount();
            }
            store.sendTextCode(call.str("username"), call.str("phoneNumber"));
            response.addProperty("username", call.str("username"));
            response.addProperty("phoneNumber", call.str("phoneNumber"));
            return response;
        }
        throw new Refusal("400", "Unknown type: " + type);
    }

    /** With the last text code sent to the phone. */
    JsonElement resetPassword(Call call) {
        JsonObject code = store.lastTextCode(call.str("phoneNumber"), "phoneNumber");
        if (code == null || !str(code, "code").equals(call.str("verificationCode"))) {
            throw new Refusal("605", "The verification code is wrong or has expired");
        }
        JsonObject account = byPhone(call.str("phoneNumber"));
        if (account == null) {
            throw noAccount();
        }
        if (empty(call.str("password"))) {
            throw new Refusal("400", "Please enter a password");
        }
        account.addProperty("password", call.str("password"));
        account.addProperty("failedLogIns", 0);
        account.remove("lockedUntil");
        code.addProperty("sentAt", 0L);
        JsonObject response = new JsonObject();
        response.addProperty("type", call.str("type"));
        response.addProperty("phoneNumber", call.str("phoneNumber"));
        return response;
    }

    JsonElement registerDevice(Call call) {
        if (empty(call.str("deviceToken"))) {
            throw new Refusal("400", "No device token");
        }
        call.user.addProperty("deviceToken", call.str("deviceToken"));
        JsonObject response = new JsonObject();
        response.addProperty("updatedAt", LocalDateTime.now().toString());
        return response;
    }

    /** Another member by user name or e-mail, for a gift (603 when there is none). */
    JsonElement searchUser(Call call) {
        JsonObject account = store.findAccount(call.str("username"));
        if (account == null) {
            throw noAccount();
        }
        JsonObject response = new JsonObject();
        response.addProperty("name", empty(str(account, "realName")) ? str(account, "username") : str(account, "realName"));
        response.addProperty("username", str(account, "username"));
        response.addProperty("userImage", str(account, "userImage"));
        return response;
    }

    /** The member and every session of it go; its orders stay on record. */
    static void delete(Store store, JsonObject account) {
        String id = str(account, "id");
        store.accounts.remove(id);
        for (Iterator<Map.Entry<String, String>> it = store.sessions.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getValue().equals(id)) {
                it.remove();
            }
        }
    }
}
