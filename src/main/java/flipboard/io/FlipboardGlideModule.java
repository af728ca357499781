package flipboard.io;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import flipboard.util.ImageLoader;

import java.io.InputStream;

public class FlipboardGlideModule implements com.bumptech.glide.module.GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // The shrunk build cleared a builder flag here (builder.i = false); Glide 3.6.1's
        // GlideBuilder has no such flag, so the defaults stay.
    }

    @Override
    public final void registerComponents(Context context, Glide registry) {
        // Registers an OkHttp-backed loader so image fetches of this model type go through the
        // client from ImageLoader.getImageDownloadClient() rather than a separate one.
        registry.register(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new OkHttpLoaderFactory(ImageLoader.getImageDownloadClient()));
    }
}
