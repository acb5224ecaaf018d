/*
 * Wraps a device token in the package's standard two-part JSON envelope and returns it as an
 * application/json OkHttp body. The full JSON is written to the verbose log before the body is
 * built.
 */
package api.request;

import android.util.Log;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class DeviceTokenRequest {
   public static final Companion Companion = new Companion();

   public static final class Companion {
      public final RequestBody toRequestBody(String deviceToken) {
         RequestBody body;
         try {
            JSONObject jsonObject = new JSONObject();
            JSONObject base = new JSONObject();
            JSONObject req = new JSONObject();
            base.put("device", "Android");
            base.put("version", "1.5");
            base.put("location", "121, 32.5");
            base.put("lang", "zh_TW");
            req.put("deviceToken", deviceToken);
            jsonObject.put("base", base);
            jsonObject.put("request", req);
            // The same JSONObject string form feeds both the log line and the body, so the logged
            // text matches what is sent.
            Log.v("Cloud", "jsonObject string = " + jsonObject);
            body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
         } catch (Throwable e) {
            // rethrow lets a checked JSONException escape without wrapping and without a throws
            // clause.
            throw rethrow(e);
         }

         return body;
      }

      private Companion() {
      }

      // Rethrows a checked exception without declaring it.
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
