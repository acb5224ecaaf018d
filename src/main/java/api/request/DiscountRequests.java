/*
 * Builds the JSON body for applying a discount code to one sale item for a given party size,
 * wrapped with the fixed base block. Callers reach build through the single FACTORY instance.
 */
package api.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DiscountRequests {

    public static final Factory FACTORY = new Factory();



    public static final class Factory {

        public final RequestBody build(String discountCode, String saleItemId, int numberOfPeople) {
            try {
                JSONObject jsonObject = new JSONObject();

                JSONObject jsonObjectBase = new JSONObject();
                JSONObject jsonObjectRequest = new JSONObject();

                jsonObjectBase.put("device", "Android");
                jsonObjectBase.put("version", "1.5");
                jsonObjectBase.put("location", "121, 32.5");
                jsonObjectBase.put("lang", "zh_TW");

                // The type key is always the literal discountCode here, and the caller cannot
                // choose it.
                jsonObjectRequest.put("type", "discountCode");
                jsonObjectRequest.put("discountCode", discountCode);
                jsonObjectRequest.put("saleItemId", saleItemId);
                // numberOfPeople is sent under the key guestNumber as a JSON number, e.g. 4
                // becomes "guestNumber":4.
                jsonObjectRequest.put("guestNumber", numberOfPeople);

                jsonObject.put("base", jsonObjectBase);
                jsonObject.put("request", jsonObjectRequest);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                return requestBody;
            } catch (JSONException e) {
                // Any JSONException is rethrown unchecked via the generic cast.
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
