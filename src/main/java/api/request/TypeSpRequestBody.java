/*
 * Holds a JSON string as a RequestBody that writes its UTF-8 bytes. Its Factory fills the base and
 * request envelope from an optional type and an optional SP method. OkHttp reads contentType for
 * the header and calls writeTo to stream the body. Unlike TypeRequestBody's factory, build here
 * declares the concrete TypeSpRequestBody return type.
 */
package api.request;

import java.io.IOException;

import kotlin.text.Charsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建立有TYPE及SP METHOD的Request Body
 */
public final class TypeSpRequestBody extends RequestBody {
    public static final Factory FACTORY = new Factory();

    /**
     * Immutable JSON text. writeTo re-encodes it on every call, so each write sends the same
     * bytes.
     */
    private final String content;

    private final MediaType mediaType;

    @Override
    public MediaType contentType() {
        return this.mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        byte[] bytes = this.content.getBytes(Charsets.UTF_8);
        Util.checkOffsetAndCount((long)bytes.length, 0L, (long)bytes.length);
        sink.write(bytes, 0, bytes.length);
    }

    public TypeSpRequestBody(String content) {
        super();
        this.content = content;
        // The content type is fixed at application/json regardless of what content holds.
        mediaType = MediaType.parse("application/json");
    }

    public static final class Factory {

        public final TypeSpRequestBody build(String TYPE, String SP_METHOD) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonObjectBase = new JSONObject();
                JSONObject jsonObjectRequest = new JSONObject();

                jsonObjectBase.put("device", "Android");
                jsonObjectBase.put("version", "1.5");
                jsonObjectBase.put("location", "121, 32.5");
                jsonObjectBase.put("lang", "zh_TW");

                if (TYPE != null) {
                    jsonObjectRequest.put("type", TYPE);
                }

                // Each key is added only when its argument is non-null, so build("A", null) gives
                // {"type":"A"} in request.
                if (SP_METHOD != null) {
                    jsonObjectRequest.put("spMethod", SP_METHOD);
                }

                jsonObject.put("base", jsonObjectBase);
                jsonObject.put("request", jsonObjectRequest);

                String jsonString = jsonObject.toString();
                return new TypeSpRequestBody(jsonString);
            } catch (JSONException e) {
                // JSONException propagates unchecked.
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
