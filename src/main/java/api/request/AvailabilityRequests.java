/*
 * Builds the JSON request body for a single availability flag, placed under request beside the
 * same fixed base block the other request factories send. The only instance is FACTORY, because
 * the constructor is private.
 */
package api.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AvailabilityRequests {

    public static final Factory FACTORY = new Factory();

    public static final class Factory {

        public final RequestBody build(boolean isAvailable) {
            try {
                JSONObject jsonObject = new JSONObject();

                JSONObject jsonObjectBase = new JSONObject();
                JSONObject jsonObjectRequest = new JSONObject();

                jsonObjectBase.put("device", "Android");
                jsonObjectBase.put("version", "1.5");
                jsonObjectBase.put("location", "121, 32.5");
                jsonObjectBase.put("lang", "zh_TW");

                // The boolean is stored as a JSON boolean, so the body reads "isAvailable":true
                // rather than a string.
                jsonObjectRequest.put("isAvailable", isAvailable);

                jsonObject.put("base", jsonObjectBase);
                jsonObject.put("request", jsonObjectRequest);

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                return requestBody;
            } catch (JSONException e) {
                // The JSONException leaves unwrapped and undeclared through the generic cast in
                // rethrow.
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
