/*
 * Builds the JSON body that carries a single code string. The code is wrapped with the same fixed
 * "base" block that the other request builders in this package use, and the result is an
 * application/json OkHttp body ready to post.
 */
package api.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class CodeRequest {
   public static final Companion Companion = new Companion();

   public static final class Companion {
      public final RequestBody toRequestBody(String code) {
         RequestBody body;
         try {
            JSONObject jsonObject = new JSONObject();
            JSONObject base = new JSONObject();
            JSONObject req = new JSONObject();
            base.put("device", "Android");
            base.put("version", "1.5");
            base.put("location", "121, 32.5");
            base.put("lang", "zh_TW");
            // A null code drops the "code" key, because org.json's put removes a key whose value
            // is null.
            req.put("code", code);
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
