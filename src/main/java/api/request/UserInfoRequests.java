/*
 * Turns a UserInfo into the JSON body of an update call, wrapped with the fixed base block. Each
 * string field is copied into request only when its getter returns non-null, so callers can send a
 * partial profile by leaving fields unset. The phone-verified value is always sent, and FACTORY is
 * the only instance.
 */
package api.request;

import welnenix.com.tw.golfacestore.api.data_class.UserInfo;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserInfoRequests {

    public static final Factory FACTORY = new Factory();

    public static final class Factory {

        public final RequestBody build(UserInfo userInfo) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonObjectBase = new JSONObject();
                JSONObject jsonObjectRequest = new JSONObject();

                jsonObjectBase.put("device", "Android");
                jsonObjectBase.put("version", "1.5");
                jsonObjectBase.put("location", "121, 32.5");
                jsonObjectBase.put("lang", "zh_TW");

                // The same null-skip pattern repeats for all seven string fields. A null getter
                // result means the key is absent from the body, not present with a null value.
                String real_name = userInfo.getRealName();
                if (real_name != null) {
                    jsonObjectRequest.put("realName", real_name);
                }

                String email = userInfo.getEmail();
                if (email != null) {
                    jsonObjectRequest.put("email", email);
                }

                String sex = userInfo.getSex();
                if (sex != null) {
                    jsonObjectRequest.put("sex", sex);
                }

                String birthday = userInfo.getBirthday();
                if (birthday != null) {
                    jsonObjectRequest.put("birthday", birthday);
                }

                String date_start_playing = userInfo.getDateStartPlaying();
                if (date_start_playing != null) {
                    jsonObjectRequest.put("dateStartPlaying", date_start_playing);
                }

                String user_image = userInfo.getUserImage();
                if (user_image != null) {
                    jsonObjectRequest.put("userImage", user_image);
                }

                // The password is included only when set. For example, a profile with only
                // realName "X" yields {"realName":"X","phoneVerified":...}.
                String password = userInfo.getPassword();
                if (password != null) {
                    jsonObjectRequest.put("password", password);
                }

                // phoneVerified has no null check and is put unconditionally. The return type of
                // getPhoneVerified decides which put overload runs.
                jsonObjectRequest.put("phoneVerified", userInfo.getPhoneVerified());
                jsonObject.put("base", jsonObjectBase);
                jsonObject.put("request", jsonObjectRequest);

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                return requestBody;
            } catch (JSONException e) {
                // JSONException surfaces unchecked.
                throw rethrow(e);
            }
        }

        private Factory() {
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
