/*
 * Builds the JSON registration body from a username, a full phone number, a national number and a
 * region code, wrapped with the fixed base block. The result is logged before it is returned. All
 * four values are sent as given, each under its own key, and FACTORY is the sole instance.
 */
package api.request;

import android.util.Log;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PhoneRegistrationRequests {

    public static final Factory FACTORY = new Factory();

    public static final class Factory {

        public final RequestBody build(String mUsername, String mPhoneNumber, String mNationalNumber, String mRegionCode) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonObjectBase = new JSONObject();
                JSONObject jsonObjectRequest = new JSONObject();

                jsonObjectBase.put("device", "Android");
                jsonObjectBase.put("version", "1.5");
                jsonObjectBase.put("location", "121, 32.5");
                jsonObjectBase.put("lang", "zh_TW");

                jsonObjectRequest.put("username", mUsername);
                // The phone number is sent in two forms, as phoneNumber and as the nationalNumber
                // and regionCode pair. build does not check that they agree.
                jsonObjectRequest.put("phoneNumber", mPhoneNumber);
                jsonObjectRequest.put("nationalNumber", mNationalNumber);
                jsonObjectRequest.put("regionCode", mRegionCode);

                jsonObject.put("base", jsonObjectBase);
                jsonObject.put("request", jsonObjectRequest);
                // Verbose log of the whole body text under the tag Cloud.
                Log.v("Cloud", "jsonObject string = " + jsonObject);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                return requestBody;
            } catch (JSONException e) {
                // The JSONException leaves unchecked through rethrow.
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
