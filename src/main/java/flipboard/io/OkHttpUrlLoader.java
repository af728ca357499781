package flipboard.io;

import com.bumptech.glide.load.b.p;
import com.squareup.okhttp.OkHttpClient;

public final class OkHttpUrlLoader implements p {

    @Override
    public final com.bumptech.glide.load.a.c a(Object model, int width, int height) {
        com.bumptech.glide.load.b.d url = (com.bumptech.glide.load.b.d) model;
        return new OkHttpDataFetcher(client, url);
    }

    private final OkHttpClient client;

    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }
}
