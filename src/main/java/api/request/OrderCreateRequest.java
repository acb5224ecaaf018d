/*
 * Turns an OrderInfo into the JSON body for creating an order. The order number and sale item id
 * are put in first. When a product list is present, it is converted item by item with Gson. When a
 * pay type is set, the fields that type needs are added along with the save-card flag. Several
 * values are written to the verbose log along the way.
 */
package api.request;

import android.util.Log;

import com.google.gson.Gson;

import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.data_class.Product;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class OrderCreateRequest {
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
            req.put("saleItemId", orderInfo.getSaleItemId());
            Log.v("Cloud", "orderInfo.orderNumber = " + orderInfo.getOrderNumber());
            Log.v("Cloud", "orderInfo.saleItemId = " + orderInfo.getSaleItemId());
            ArrayList<Product> productList = orderInfo.getProductList();
            // With no product list the "productList" key is left out entirely, while an empty list
            // still sends an empty JSON array.
            if (productList != null) {
               Gson gson = new Gson();
               JSONArray productJSONList = new JSONArray();
               Iterator<Product> iterator = productList.iterator();

               while(iterator.hasNext()) {
                  Product product = iterator.next();
                  String json = gson.toJson(product);
                  // Gson writes each Product as a JSON string, which is reparsed into an org.json
                  // object so products appear as nested objects rather than quoted strings. Field
                  // names follow Gson's serialization of Product.
                  JSONObject prod = new JSONObject(json);
                  productJSONList.put(prod);
               }

               req.put("productList", productJSONList);
               Log.v("Cloud", "productJSONList = " + productJSONList);
            }

            String type = orderInfo.getPayType();
            Log.v("Cloud", "type = " + type);
            if (type != null) {
               req.put("payType", type);
               // The hashCode switch picks a branch and equals confirms the exact name. An
               // unrecognized pay type therefore still gets payType and saveCard, but no card or
               // prime fields.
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

               // saveCard is sent only when a pay type exists, unlike in OrderPaymentRequest.
               req.put("saveCard", orderInfo.getSaveCard());
               Log.v("Cloud", "orderInfo.saveCard = " + orderInfo.getSaveCard());
            }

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
