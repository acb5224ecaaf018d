/*
 * Builds the JSON body for an event call from an optional event name and an optional code, next to
 * the fixed base block. Either argument may be null, and a null one is left out of the request
 * object rather than sent.
 */
package api.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventRequests {

    public static final Factory FACTORY = new Factory();

    public static final class Factory {

        public final RequestBody build(String event_name, String code) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonObjectBase = new JSONObject();
                JSONObject jsonObjectRequest = new JSONObject();

                jsonObjectBase.put("device", "Android");
                jsonObjectBase.put("version", "1.5");
                jsonObjectBase.put("location", "121, 32.5");
                jsonObjectBase.put("lang", "zh_TW");

                // With both arguments null the request object is empty, giving "request":{} in the
                // body.
                if (event_name != null) {
                    jsonObjectRequest.put("eventName", event_name);
                }

                if (code != null) {
                    // Example: build(null, "X9") produces a request holding only "code":"X9".
                    jsonObjectRequest.put("code", code);
                }

                jsonObject.put("base", jsonObjectBase);
                jsonObject.put("request", jsonObjectRequest);

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                return requestBody;
            } catch (JSONException e) {
                // The JSONException passes on unchecked.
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
