package flipboard.json;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import retrofit.Converter;

final class JsonRequestConverter implements Converter {
    final JsonConverterFactory factory;

    JsonRequestConverter(JsonConverterFactory factory) {
        this.factory = factory;
    }

    @Override
    public final Object convert(Object value) {
        // If serialization fails this is null, since toJsonBytes returns null after logging.
        byte[] bytes = JsonUtils.toJsonBytes(value);
        return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), bytes);
    }
}
