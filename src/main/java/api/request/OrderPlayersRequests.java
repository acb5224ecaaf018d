/*
 * Builds the JSON body that attaches a list of player names to an order number, next to the fixed
 * base block. Each name in the list becomes its own object in a JSON array, and list order is
 * kept. FACTORY is the only instance.
 */
package api.request;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrderPlayersRequests {

    public static final Factory FACTORY = new Factory();



    public static final class Factory {

        public final RequestBody build(String mOrderNumber, ArrayList<String> mPlayerList) {
            try {
                JSONObject jsonObject = new JSONObject();

                JSONObject jsonObjectBase = new JSONObject();
                JSONObject jsonObjectRequest = new JSONObject();

                jsonObjectBase.put("device", "Android");
                jsonObjectBase.put("version", "1.5");
                jsonObjectBase.put("location", "121, 32.5");
                jsonObjectBase.put("lang", "zh_TW");

                jsonObjectRequest.put("orderNumber", mOrderNumber);

                // The array is filled in iteration order, so the n-th name in mPlayerList becomes
                // the n-th array element.
                JSONArray jsonArray = new JSONArray();

                // The raw Iterator forces the String cast below. mPlayerList must not be null, and
                // an empty list sends "playerList":[].
                Iterator iterator	= mPlayerList.iterator();

                while (iterator.hasNext()){
                    String playerName = (String) iterator.next();
                    JSONObject jsonObjectPlayerList = new JSONObject();
                    // Example: ["A","B"] becomes [{"playerName":"A"},{"playerName":"B"}].
                    jsonObjectPlayerList.put("playerName", playerName);
                    jsonArray.put(jsonObjectPlayerList);
                }

                jsonObjectRequest.put("playerList", jsonArray);
                jsonObject.put("base", jsonObjectBase);
                jsonObject.put("request", jsonObjectRequest);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                return requestBody;
            } catch (JSONException e) {
                // The JSONException escapes unchecked.
                throw rethrow(e);
            }
        }

        private Factory() {
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
