/*
 * Wraps a single username in the standard envelope of fixed base fields and a request object,
 * returned as an application/json OkHttp body. Callers go through FACTORY, since the constructor
 * is private.
 */
package api.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UsernameRequests {

    public static final Factory FACTORY = new Factory();



    public static final class Factory {

        public final RequestBody build(String mUsername) {
            try {
                JSONObject jsonObject = new JSONObject();

                JSONObject jsonObjectBase = new JSONObject();
                JSONObject jsonObjectRequest = new JSONObject();

                jsonObjectBase.put("device", "Android");
                jsonObjectBase.put("version", "1.5");
                jsonObjectBase.put("location", "121, 32.5");
                jsonObjectBase.put("lang", "zh_TW");

                // Example: build("x") yields "request":{"username":"x"}. The value is put without
                // a null check.
                jsonObjectRequest.put("username", mUsername);

                jsonObject.put("base", jsonObjectBase);
                jsonObject.put("request", jsonObjectRequest);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                return requestBody;
            } catch (JSONException e) {
                // rethrow lets the JSONException leave unchecked without a throws clause, and the
                // leading throw marks the branch as ending.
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
