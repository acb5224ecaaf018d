/*
 * Builds the JSON body that marks one notification as read. It holds the standard "base" block
 * plus a "request" block with the notification id and a read flag, and is returned as an
 * application/json OkHttp body.
 */
package api.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class NotificationReadRequest {
   public static final Companion Companion = new Companion();

   public static final class Companion {
      public final RequestBody toRequestBody(String notificationId) {
         RequestBody body;
         try {
            JSONObject jsonObject = new JSONObject();
            JSONObject base = new JSONObject();
            JSONObject req = new JSONObject();
            base.put("device", "Android");
            base.put("version", "1.5");
            base.put("location", "121, 32.5");
            base.put("lang", "zh_TW");
            req.put("notificationId", notificationId);
            // isRead is fixed at true, so this builder can only mark a notification read, never
            // unread.
            req.put("isRead", true);
            jsonObject.put("base", base);
            jsonObject.put("request", req);
            body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
         } catch (Throwable e) {
            // Failures while building the JSON reach the caller as the original exception.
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
