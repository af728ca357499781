package flipboard.json;

import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit.Converter;

/**
 * Converter for Retrofit that uses our own JsonUtils class.
 */
public final class JsonConverterFactory extends Converter.Factory {
	@Override
	public final Converter<ResponseBody, ?> fromResponseBody(Type type, Annotation[] annotations) {
		return new JsonResponseConverter(this, type);
	}

	@Override
    public final Converter<?, RequestBody> toRequestBody(Type type, Annotation[] annotations) {
		return new JsonRequestConverter(this);
	}
}
