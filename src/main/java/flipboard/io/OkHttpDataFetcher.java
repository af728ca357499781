/*
 * Downloads the bytes behind one image URL with OkHttp for Glide. loadData copies the URL and its
 * headers into a request, runs it synchronously and returns the body stream sized by its content
 * length. The body and stream are kept in fields so cleanup can close them later. cleanup does
 * nothing for fields still null, so it is harmless if loadData never ran or failed early.
 */
package flipboard.io;

import com.bumptech.glide.Priority;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public final class OkHttpDataFetcher implements com.bumptech.glide.load.data.DataFetcher {
    @Override
    public final Object loadData(Priority priority) throws IOException {

        final String url = model.toStringUrl();
        Request.Builder requestBuilder = new Request.Builder().url(url);
        for (Map.Entry<String, String> headerEntry : model.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }
        Request request = requestBuilder.build();

        com.squareup.okhttp.Response response = client.newCall(request).execute();
        // The body is stored before the success check, so cleanup can still close it when a failed
        // status throws below.
        body = response.body();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }
        long contentLength = body.contentLength();
        stream = com.bumptech.glide.util.ContentLengthInputStream.obtain(body.byteStream(), contentLength);
        return stream;
    }

    private final OkHttpClient client;
    private final com.bumptech.glide.load.model.GlideUrl model;
    private InputStream stream;
    private ResponseBody body;

    public OkHttpDataFetcher(OkHttpClient client, com.bumptech.glide.load.model.GlideUrl url) {
        this.client = client;
        this.model = url;
    }

    @Override
    public final void cleanup() {
        try {
            // Close failures are swallowed, so a failure closing the stream does not stop the body
            // from being closed.
            if (stream != null) stream.close();
        } catch (IOException e) {
        }
        try {
            if (body != null) body.close();
        } catch (IOException e) {
        }
    }
    /**
     * A no-op, so a call that is already running is not interrupted.
     */
    @Override
    public final void cancel() {}

    @Override
    public final String getId() {
        // The URL string serves as the fetcher's id, so two models with the same URL share an id
        // even if their headers differ.
        return model.toStringUrl();
    }
}
