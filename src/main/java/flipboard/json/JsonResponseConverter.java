package flipboard.json;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.Converter;

final class JsonResponseConverter implements Converter {
    final JsonConverterFactory factory;
    final Type type;

    JsonResponseConverter(JsonConverterFactory factory, Type type) {
        this.factory = factory;
        this.type = type;
    }

    @Override
    public final Object convert(Object body) throws IOException {
        ResponseBody responseBody = (ResponseBody) body;
        Object result = JsonUtils.fromJson(responseBody.byteStream(), type);
        // fromJson swallows parse errors and returns null; turning null into an IOException lets
        // Retrofit report the failure instead of handing back an empty body.
        if (result == null) {
            throw new IOException("Unable to parse json - result was null");
        }
        return result;
    }
}
