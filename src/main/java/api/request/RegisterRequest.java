/*
 * Builds the JSON body for registration. The username, password, national number and region code
 * go in "request", beside the fixed "base" block, and the result is an application/json OkHttp
 * body.
 */
package api.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RegisterRequest {
   public static final Companion Companion = new Companion();

   public static final class Companion {
      /**
       * Unlike the other builders here, this one declares JSONException and lets it propagate
       * directly instead of catching and rethrowing it. Java callers must therefore handle or
       * declare it.
       */
      public final RequestBody toRequestBody(String username, String password, String nationalNumber, String regionCode) throws JSONException {
         JSONObject jsonObject = new JSONObject();
         JSONObject base = new JSONObject();
         JSONObject req = new JSONObject();
         base.put("device", "Android");
         base.put("version", "1.5");
         base.put("location", "121, 32.5");
         base.put("lang", "zh_TW");
         req.put("username", username);
         req.put("password", password);
         req.put("nationalNumber", nationalNumber);
         req.put("regionCode", regionCode);
         jsonObject.put("base", base);
         jsonObject.put("request", req);
         RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
         return body;
      }

      private Companion() {
      }
   }
}
