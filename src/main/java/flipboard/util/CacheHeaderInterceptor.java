package flipboard.util;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Marks every response as publicly cacheable for a long time.
 */
public final class CacheHeaderInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().build()).newBuilder().header("Cache-Control", "public,max-age=30758400").build();
    }
}
