/*
 * Glide loader factory that gives each loader it builds the OkHttp client passed at construction.
 * The no-argument constructor instead uses one client created lazily and shared by the whole
 * process. build makes a new OkHttpUrlLoader on each call, and teardown has nothing to release.
 */
package flipboard.io;

import android.content.Context;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;

public class OkHttpLoaderFactory implements ModelLoaderFactory<com.bumptech.glide.load.model.GlideUrl, InputStream> {
    private static volatile OkHttpClient sharedClient;
    private OkHttpClient client;
    /**
     * Double-checked locking: the volatile field makes a client created by one thread visible to
     * the others, and the lock ensures only one is ever created.
     */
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
    public final ModelLoader<com.bumptech.glide.load.model.GlideUrl, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory multiFactory) {
        return new OkHttpUrlLoader(client);
    }

    @Override
    public final void teardown() {
    }
}
