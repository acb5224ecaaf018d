/*
 * Produces the JSON body that asks about one news item. It combines the fixed "base" block with a
 * "request" block holding the news id, encoded as application/json for OkHttp.
 */
package api.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class NewsRequest {
   public static final Companion Companion = new Companion();

   public static final class Companion {
      /**
       * Each call builds fresh JSON objects and keeps no state in the Companion.
       */
      public final RequestBody toRequestBody(String newsId) {
         RequestBody body;
         try {
            JSONObject jsonObject = new JSONObject();
            JSONObject base = new JSONObject();
            JSONObject req = new JSONObject();
            base.put("device", "Android");
            base.put("version", "1.5");
            base.put("location", "121, 32.5");
            base.put("lang", "zh_TW");
            // newsId is sent as a string, and a null id leaves the key out.
            req.put("newsId", newsId);
            jsonObject.put("base", base);
            jsonObject.put("request", req);
            body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
         } catch (Throwable e) {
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
