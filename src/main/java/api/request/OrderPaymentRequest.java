/*
 * Builds the JSON body for paying an existing order from an OrderInfo. It carries the order
 * number, the pay type, the card or prime fields that type needs and the save-card flag, beside
 * the shared fixed "base" block. The body is returned as application/json for OkHttp.
 */
package api.request;

import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class OrderPaymentRequest {
   public static final Companion Companion = new Companion();

   public static final class Companion {
      public final RequestBody toRequestBody(OrderInfo orderInfo) {
         RequestBody body;
         try {
            JSONObject jsonObject = new JSONObject();
            JSONObject base = new JSONObject();
            JSONObject req = new JSONObject();
            base.put("device", "Android");
            base.put("version", "1.5");
            base.put("location", "121, 32.5");
            base.put("lang", "zh_TW");
            req.put("orderNumber", orderInfo.getOrderNumber());
            String type = orderInfo.getPayType();
            // payType is put before the null check, so a null type simply omits the key while the
            // order number and saveCard are still sent.
            req.put("payType", type);
            if (type != null) {
               // The hash selects a branch and equals confirms the name. payByPrime and
               // payByGooglePay both send the prime, payByToken sends cardkey and cardtoken, and
               // any other type adds nothing.
               switch(type.hashCode()) {
               case -1645203808:
                  if (type.equals("payByPrime")) {
                     req.put("prime", orderInfo.getPrime());
                  }
                  break;
               case -1641597414:
                  if (type.equals("payByToken")) {
                     req.put("cardkey", orderInfo.getCardkey());
                     req.put("cardtoken", orderInfo.getCardtoken());
                  }
                  break;
               case 2091288400:
                  if (type.equals("payByGooglePay")) {
                     req.put("prime", orderInfo.getPrime());
                  }
                  break;
               }
            }

            // saveCard is added whatever the pay type, unlike in OrderCreateRequest.
            req.put("saveCard", orderInfo.getSaveCard());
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
