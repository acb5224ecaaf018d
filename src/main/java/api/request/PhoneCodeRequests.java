/*
 * Builds the JSON body that pairs a username with a phone number, inside the same base and request
 * envelope as the other factories. The assembled JSON is logged before it is wrapped. Callers use
 * the single FACTORY instance.
 */
package api.request;

import android.util.Log;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PhoneCodeRequests {

    public static final Factory FACTORY = new Factory();


    public static final class Factory {

        public final RequestBody build(String mUsername, String mPhoneNumber) {
            try {
                JSONObject jsonObject = new JSONObject();

                JSONObject jsonObjectBase = new JSONObject();
                JSONObject jsonObjectRequest = new JSONObject();

                jsonObjectBase.put("device", "Android");
                jsonObjectBase.put("version", "1.5");
                jsonObjectBase.put("location", "121, 32.5");
                jsonObjectBase.put("lang", "zh_TW");

                // Both values go in as given. PhoneRegistrationRequests sends these same two keys
                // plus a national number and a region code.
                jsonObjectRequest.put("username", mUsername);
                jsonObjectRequest.put("phoneNumber", mPhoneNumber);

                jsonObject.put("base", jsonObjectBase);
                jsonObject.put("request", jsonObjectRequest);
                // Logs the full JSON, including username and phone number, at verbose level under
                // the tag Cloud. The string concatenation calls JSONObject.toString.
                Log.v("Cloud", "jsonObject string = " + jsonObject);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                return requestBody;
            } catch (JSONException e) {
                // JSONException passes on unchecked.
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
