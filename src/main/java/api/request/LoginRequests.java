/*
 * Builds the JSON login body from a username and password, placed in request next to the fixed
 * base block. The single FACTORY instance produces the body, ready to hand to an OkHttp call.
 */
package api.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginRequests {

    public static final Factory FACTORY = new Factory();


    public static final class Factory {

        public final RequestBody build(String mUsername, String mPassword) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonObjectBase = new JSONObject();
                JSONObject jsonObjectRequest = new JSONObject();

                jsonObjectBase.put("device", "Android");
                jsonObjectBase.put("version", "1.5");
                jsonObjectBase.put("location", "121, 32.5");
                jsonObjectBase.put("lang", "zh_TW");

                // Both credentials are put exactly as given, with no trimming or null check.
                jsonObjectRequest.put("username", mUsername);
                jsonObjectRequest.put("password", mPassword);

                jsonObject.put("base", jsonObjectBase);
                jsonObject.put("request", jsonObjectRequest);
                // The password is part of the plain JSON string handed to RequestBody.create.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                return requestBody;
            } catch (JSONException e) {
                // JSONException escapes unchecked through rethrow.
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
