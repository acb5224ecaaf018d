/*
 * Builds the JSON body for a card call from a type string and a card id. Both are wrapped with the
 * shared fixed base block under the keys base and request. Access goes through the single FACTORY
 * instance.
 */
package api.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CardRequests {

    public static final Factory FACTORY = new Factory();



    public static final class Factory {

        public final RequestBody build(String type, String cardId) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonObjectBase = new JSONObject();
                JSONObject jsonObjectRequest = new JSONObject();

                jsonObjectBase.put("device", "Android");
                jsonObjectBase.put("version", "1.5");
                jsonObjectBase.put("location", "121, 32.5");
                jsonObjectBase.put("lang", "zh_TW");

                // Both values are put as given with no null check, unlike the optional keys in the
                // event and user-info builders.
                jsonObjectRequest.put("type", type);
                jsonObjectRequest.put("cardId", cardId);

                jsonObject.put("base", jsonObjectBase);
                jsonObject.put("request", jsonObjectRequest);
                // MediaType.parse only sets the declared content type. The JSON text built above
                // is what is written as the body.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                return requestBody;
            } catch (JSONException e) {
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
