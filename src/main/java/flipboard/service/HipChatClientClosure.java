package flipboard.service;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Marks the requests to the chat service of HipChatClient as JSON.
 */
public final class HipChatClientClosure implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("Content-Type", "application/json").build());
    }
}
