/*
 * Wraps one course id in the standard envelope of a fixed base block plus a request object, and
 * returns it as an application/json OkHttp body. The private constructor leaves FACTORY as the
 * only instance.
 */
package api.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CourseRequests {

    public static final Factory FACTORY = new Factory();



    public static final class Factory {

        public final RequestBody build(String courseId) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonObjectBase = new JSONObject();
                JSONObject jsonObjectRequest = new JSONObject();

                jsonObjectBase.put("device", "Android");
                jsonObjectBase.put("version", "1.5");
                jsonObjectBase.put("location", "121, 32.5");
                jsonObjectBase.put("lang", "zh_TW");

                // Example: build("A1") yields a request object of {"courseId":"A1"} next to the
                // base block.
                jsonObjectRequest.put("courseId", courseId);

                jsonObject.put("base", jsonObjectBase);
                jsonObject.put("request", jsonObjectRequest);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                return requestBody;
            } catch (JSONException e) {
                // Surfaces the JSONException unchecked instead of returning a partial body.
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
