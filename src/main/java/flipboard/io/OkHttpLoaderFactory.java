package flipboard.io;

import android.content.Context;

import com.bumptech.glide.load.b.p;
import com.bumptech.glide.load.b.q;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;

public class OkHttpLoaderFactory implements q<com.bumptech.glide.load.b.d, InputStream> {
    /**
     * volatile plus double-checked locking builds at most one default client, shared by all
     * factories created without one.
     */
    private static volatile OkHttpClient sharedClient;
    private OkHttpClient client;
    private static OkHttpClient defaultClient() {
        if (sharedClient == null) {
            synchronized (OkHttpLoaderFactory.class) {
                if (sharedClient == null) {
                    sharedClient = new OkHttpClient();
                }
            }
        }
        return sharedClient;
    }

    public OkHttpLoaderFactory() {
        this(defaultClient());
    }

    public OkHttpLoaderFactory(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public final p<com.bumptech.glide.load.b.d, InputStream> a(Context context, com.bumptech.glide.load.b.c multiFactory) {
        // Each loader gets the client passed to this factory, so image requests share its
        // connection pool.
        return new OkHttpUrlLoader(client);
    }
}
