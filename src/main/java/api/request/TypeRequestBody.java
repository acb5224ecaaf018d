/*
 * Provides a RequestBody subclass that holds a JSON string and writes it out as UTF-8 bytes. Its
 * Factory wraps an optional type in the standard base and request envelope and returns the result
 * as that subclass. OkHttp calls contentType for the header and writeTo to stream the bytes.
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
 * 建立只有TYPE的Request Body
 */
public final class TypeRequestBody extends RequestBody {
    public static final Factory FACTORY = new Factory();

    private final String content;

    private final MediaType mediaType;

    @Override
    public MediaType contentType() {
        return this.mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The string is encoded anew on each writeTo call, so repeated writes send identical
        // bytes.
        byte[] bytes = this.content.getBytes(Charsets.UTF_8);
        Util.checkOffsetAndCount((long)bytes.length, 0L, (long)bytes.length);
        sink.write(bytes, 0, bytes.length);
    }

    public TypeRequestBody(String content) {
        super();
        this.content = content;
        // The media type is always application/json, whatever the content.
        mediaType = MediaType.parse("application/json");
    }

    public static final class Factory {

        public final RequestBody build(String TYPE) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonObjectBase = new JSONObject();
                JSONObject jsonObjectRequest = new JSONObject();

                jsonObjectBase.put("device", "Android");
                jsonObjectBase.put("version", "1.5");
                jsonObjectBase.put("location", "121, 32.5");
                jsonObjectBase.put("lang", "zh_TW");

                // A null TYPE leaves request empty, so the body is {"base":{...},"request":{}}.
                if (TYPE != null) {
                    jsonObjectRequest.put("type", TYPE);
                }

                jsonObject.put("base", jsonObjectBase);
                jsonObject.put("request", jsonObjectRequest);

                String jsonString = jsonObject.toString();
                // Returns the subclass instead of calling RequestBody.create, though the declared
                // return type is still RequestBody.
                return new TypeRequestBody(jsonString);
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
