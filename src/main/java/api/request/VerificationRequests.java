/*
 * Builds the JSON body that submits a verification code for a username, with the fixed base block
 * beside it under base and request. A single FACTORY instance serves all callers, and build keeps
 * no state between calls.
 */
package api.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VerificationRequests {

    public static final Factory FACTORY = new Factory();


    public static final class Factory {

        public final RequestBody build(String mUsername, String mVerificationCode) {
            try {
                JSONObject jsonObject = new JSONObject();

                JSONObject jsonObjectBase = new JSONObject();
                JSONObject jsonObjectRequest = new JSONObject();

                jsonObjectBase.put("device", "Android");
                jsonObjectBase.put("version", "1.5");
                jsonObjectBase.put("location", "121, 32.5");
                jsonObjectBase.put("lang", "zh_TW");

                // The code is sent as a string under verificationCode, so a code like "0123" keeps
                // its leading zero.
                jsonObjectRequest.put("username", mUsername);
                jsonObjectRequest.put("verificationCode", mVerificationCode);

                jsonObject.put("base", jsonObjectBase);
                jsonObject.put("request", jsonObjectRequest);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                return requestBody;
            } catch (JSONException e) {
                // The JSONException leaves unchecked via rethrow.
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
