/*
 * Serializes an AccountRequest into an OkHttp JSON body shaped as {base, request}. The base object
 * holds fixed device and locale strings, and the request object holds the account type plus the
 * fields that type needs. Callers use the shared FACTORY, since the Factory constructor is
 * private.
 */
package api.request;

import welnenix.com.tw.golfacestore.api.data_class.AccountRequest;

import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccountRequests {

    public static final Factory FACTORY = new Factory();

    public static final class Factory {
        public final RequestBody build(AccountRequest accountRequest) {
            try {
                JSONObject jsonObject = new JSONObject();

                JSONObject jsonObjectBase = new JSONObject();
                JSONObject jsonObjectRequest = new JSONObject();

                // These four base values are fixed literals, identical in every request factory in
                // this package.
                jsonObjectBase.put("device", "Android");
                jsonObjectBase.put("version", "1.5");
                jsonObjectBase.put("location", "121, 32.5");
                jsonObjectBase.put("lang", "zh_TW");

                String accountType = accountRequest.getType();
                jsonObjectRequest.put("type", accountType);

                // Objects.equals keeps a null type from throwing. Any type other than Email or
                // Phone yields a request holding only the type key, e.g. {"type":"Other"}.
                if (Objects.equals(accountType, "Email")) {
                    jsonObjectRequest.put("email", accountRequest.getEmail());
                } else if (Objects.equals(accountType, "Phone")) {
                    String username = accountRequest.getUsername();
                    String phoneNumber = accountRequest.getPhoneNumber();
                    jsonObjectRequest.put("username", username);
                    jsonObjectRequest.put("phoneNumber", phoneNumber);
                }

                jsonObject.put("base", jsonObjectBase);
                jsonObject.put("request", jsonObjectRequest);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                return requestBody;
            } catch (JSONException e) {
                // rethrow casts the checked JSONException to an unchecked type parameter, so it
                // escapes unchanged without a throws clause. The leading throw tells the compiler
                // this branch never returns.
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
