/*
 * Builds the JSON body for handing an order to another user. The order number and the receiving
 * username go in "request", next to the fixed "base" block, and the result is an application/json
 * OkHttp body.
 */
package api.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class OrderTransferRequest {
   public static final Companion Companion = new Companion();

   public static final class Companion {
      public final RequestBody toRequestBody(String orderNumber, String transferUsername) {
         RequestBody body;
         try {
            JSONObject jsonObject = new JSONObject();
            JSONObject base = new JSONObject();
            JSONObject req = new JSONObject();
            base.put("device", "Android");
            base.put("version", "1.5");
            base.put("location", "121, 32.5");
            base.put("lang", "zh_TW");
            req.put("orderNumber", orderNumber);
            // The username is sent as given with no lookup or validation here, and a null value
            // drops the key.
            req.put("transferUsername", transferUsername);
            jsonObject.put("base", base);
            jsonObject.put("request", req);
            body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
         } catch (Throwable e) {
            // Checked JSON errors leave unwrapped through rethrow.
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
