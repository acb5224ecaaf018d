/*
 * Turns a SearchCondition into the JSON body for a search. priceMin, max and offset are put
 * unconditionally. The upper price, labels, player count, date, type, category and order are added
 * only when set. The search type decides whether a region or a course name is sent, and the result
 * is an application/json OkHttp body.
 */
package api.request;

import android.util.Log;

import welnenix.com.tw.golfacestore.utility.SearchCondition;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class SearchRequest {
   public static final Companion Companion = new Companion();

   public static final class Companion {
      public final RequestBody toRequestBody(SearchCondition searchCondition) {
         RequestBody body;
         try {
            JSONObject jsonObject = new JSONObject();
            JSONObject base = new JSONObject();
            JSONObject req = new JSONObject();
            base.put("device", "Android");
            base.put("version", "1.5");
            base.put("location", "121, 32.5");
            base.put("lang", "zh_TW");
            req.put("priceMin", searchCondition.getPriceMin());
            Integer priceMax = searchCondition.getPriceMax();
            // priceMax is an Integer, so null means no upper bound and the key is omitted.
            if (priceMax != null) {
               req.put("priceMax", priceMax.intValue());
            }

            ArrayList<String> includes = searchCondition.getIncludeLabel();
            // The labels are sent as a single string, not a JSON array; for example, labels a and
            // b become "a, b", with a comma and a space between them.
            if (includes != null && includes.size() > 0) {
               // Strip the surrounding brackets from "[a, b, c]"
               String includesString = Arrays.toString(includes.toArray());
               includesString = includesString.substring(1, includesString.length() - 1);
               Log.v("Cloud", "includesString = " + includesString);
               req.put("includeLabel", includesString);
            }

            int playersCount = searchCondition.getPlayersCount();
            // Zero players means no filter, so the key is sent only for a non-zero count.
            if (playersCount != 0) {
               req.put("player", playersCount);
            }

            String date = searchCondition.getTeeOffDate();
            if (date != null) {
               req.put("teeOffDate", date);
            }

            // Type 1 searches by region and type 2 by course name, and any other value adds
            // neither key.
            switch(searchCondition.getSearchType()) {
            case 1:
               String selectedArea = searchCondition.getSelectedArea();
               // The "全部" choice sends no region key.
               if (selectedArea != null && !selectedArea.equals("全部")) {
                  req.put("region", selectedArea);
               }
               break;
            case 2:
               String courseName = searchCondition.getCourseName();
               if (courseName != null) {
                  req.put("courseName", courseName);
               }
            }

            String type = searchCondition.getType();
            if (type != null) {
               req.put("type", type);
            }

            String categoryId = searchCondition.getCategoryId();
            if (categoryId != null) {
               req.put("categoryId", categoryId);
            }

            String order = searchCondition.getOrder();
            if (order != null) {
               req.put("order", order);
            }

            // max and offset are put on every call whatever their values, so paging is left to the
            // caller.
            req.put("max", searchCondition.getMax());
            req.put("offset", searchCondition.getOffset());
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
