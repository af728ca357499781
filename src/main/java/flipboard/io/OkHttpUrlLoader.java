/*
 * Turns each Glide model into an OkHttpDataFetcher that uses this loader's client. The requested
 * width and height are ignored.
 */
package flipboard.io;

import com.bumptech.glide.load.model.ModelLoader;
import com.squareup.okhttp.OkHttpClient;

public final class OkHttpUrlLoader implements ModelLoader {

    @Override
    public final com.bumptech.glide.load.data.DataFetcher getResourceFetcher(Object model, int width, int height) {
        // The model must be a GlideUrl; any other type throws ClassCastException.
        com.bumptech.glide.load.model.GlideUrl url = (com.bumptech.glide.load.model.GlideUrl) model;
        return new OkHttpDataFetcher(client, url);
    }

    private final OkHttpClient client;

    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }
}
