/*
 * Builds the JSON body for a password reset. It carries a type, phone number, verification code
 * and new password in "request", beside the fixed "base" block, and is returned as
 * application/json for OkHttp.
 */
package api.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class PasswordResetRequest {
   public static final Companion Companion = new Companion();

   public static final class Companion {
      public final RequestBody toRequestBody(String type, String phoneNumber, String verificationCode, String password) {
         RequestBody body;
         try {
            JSONObject jsonObject = new JSONObject();
            JSONObject base = new JSONObject();
            JSONObject req = new JSONObject();
            base.put("device", "Android");
            base.put("version", "1.5");
            base.put("location", "121, 32.5");
            base.put("lang", "zh_TW");
            // All four values pass through as strings without checks, and any that is null is left
            // out of the JSON.
            req.put("type", type);
            req.put("phoneNumber", phoneNumber);
            req.put("verificationCode", verificationCode);
            req.put("password", password);
            jsonObject.put("base", base);
            jsonObject.put("request", req);
            body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
         } catch (Throwable e) {
            // The original exception, checked or not, reaches the caller through rethrow.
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
