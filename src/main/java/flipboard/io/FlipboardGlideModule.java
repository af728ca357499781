package flipboard.io;

import com.bumptech.glide.g_2;
import com.bumptech.glide.i;

import flipboard.util.ImageLoader;

import java.io.InputStream;

public class FlipboardGlideModule implements com.bumptech.glide.e.a_2 {
    @Override
    public final void a(i builder) {
        builder.i = false;
    }

    @Override
    public final void a(g_2 registry) {
        // Registers an OkHttp-backed loader so image fetches of this model type go through the
        // client from ImageLoader.getImageDownloadClient() rather than a separate one.
        registry.a(com.bumptech.glide.load.b.d.class, InputStream.class, new OkHttpLoaderFactory(ImageLoader.getImageDownloadClient()));
    }
}
