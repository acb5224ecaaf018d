/*
 * Builds the JSON body that sets or clears the favorite flag for one course, packed with the fixed
 * base block under base and request. FACTORY is the sole instance, because the constructor is
 * private.
 */
package api.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FavoriteRequests {

    public static final Factory FACTORY = new Factory();



    public static final class Factory {

        public final RequestBody build(String courseId, boolean isFavorite) {
            try {
                JSONObject jsonObject = new JSONObject();

                JSONObject jsonObjectBase = new JSONObject();
                JSONObject jsonObjectRequest = new JSONObject();

                jsonObjectBase.put("device", "Android");
                jsonObjectBase.put("version", "1.5");
                jsonObjectBase.put("location", "121, 32.5");
                jsonObjectBase.put("lang", "zh_TW");

                jsonObjectRequest.put("courseId", courseId);
                // The flag travels as a JSON boolean, so build("A1", false) gives
                // {"courseId":"A1","isFavorite":false} in request.
                jsonObjectRequest.put("isFavorite", isFavorite);

                jsonObject.put("base", jsonObjectBase);
                jsonObject.put("request", jsonObjectRequest);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                return requestBody;
            } catch (JSONException e) {
                // A JSONException is not handled here. It is thrown on unchecked through rethrow,
                // so callers see it without a throws clause.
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
