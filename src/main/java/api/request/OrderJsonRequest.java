/*
 * Serializes a whole OrderInfo with Gson and places it as the "request" block beside the fixed
 * "base" block, returning an application/json OkHttp body. Unlike the field-by-field order
 * builders, every field that Gson writes is sent.
 */
package api.request;

import com.google.gson.Gson;

import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class OrderJsonRequest {
   public static final Companion Companion = new Companion();

   public static final class Companion {
      public final RequestBody toRequestBody(OrderInfo orderInfo) {
         RequestBody body;
         try {
            JSONObject jsonObject = new JSONObject();
            JSONObject base = new JSONObject();
            base.put("device", "Android");
            base.put("version", "1.5");
            base.put("location", "121, 32.5");
            base.put("lang", "zh_TW");
            Gson gson = new Gson();
            String json = gson.toJson(orderInfo);
            // Reparsing the Gson string into a JSONObject nests the order as an object; putting
            // the raw string would send it as a quoted string instead.
            JSONObject req = new JSONObject(json);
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
