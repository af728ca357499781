/*
 * Holds process-wide image-loading state: a lazily built HTTP client for image downloads and a
 * disk cache that CacheInitializer creates in the background. getImageDownloadClient builds the
 * client and schedules CacheInitializer, which sets diskCache under lock and wakes any waiting
 * threads. clearDiskCache and getDiskCacheDir block on lock until that has happened. getCacheDir
 * resolves the folder that CacheInitializer uses for the cache.
 */
package flipboard.util;

import android.content.Context;
import android.graphics.Movie;
import android.view.View;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public final class ImageLoader {
    /**
     * Guards diskCache; CacheInitializer notifies on it once the cache is set.
     */
    static final Object lock = new Object();
    static final android.support.v4.util.ArrayMap<String, WeakReference<Movie>> movieCache = new android.support.v4.util.ArrayMap<>(16);
    static Cache diskCache;
    static OkHttpClient httpClient;
    /**
     * Filled from preferences by CacheInitializer.
     */
    static boolean animateGifs;

    /**
     * @return a builder for forming the image request.
     */
    public static ImageRequestBuilder with(Context context) {
        return new flipboard.util.ImageRequestBuilder(context);
    }

    /**
     * Clears all images held in memory.
     */
    public static void clearMemoryCache() {
        Glide.get(FlipboardApplication.instance).clearMemory();
    }

    /**
     * Clears the on-disk cache of images downloaded from the network.
     */
    public static void clearDiskCache() {
        try {
            synchronized(lock) {
                // A loop rather than a single wait, so any wakeup re-checks diskCache before it is
                // used.
                while(diskCache == null) {
                    lock.wait();
                }
                diskCache.evictAll();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * @return The directory used for the disk cache.
     */
    public static File getDiskCacheDir() {
        File diskCacheDir = null;
        try {
            synchronized(lock) {
                while(diskCache == null) {
                    lock.wait();
                }
                diskCacheDir = diskCache.getDirectory();
            }
        } catch (InterruptedException e) {
            // When interrupted while waiting, it prints the trace and returns null.
            e.printStackTrace();
        }
        return diskCacheDir;
    }

    /**
     * Returns the HTTP client used to download images from the network.
     */
    public static synchronized OkHttpClient getImageDownloadClient() {
        // The client is assigned before CacheInitializer is scheduled, because that task calls
        // setCache on ImageLoader.httpClient.
        if (httpClient == null) {
            httpClient = NetworkManager.instance.client.clone();
            // make image cache location apply to image downloads
            FlipboardManager.instance.runInBackground("Load:getImageDownloadClient", new CacheInitializer());

            httpClient.interceptors().add(new CacheHeaderInterceptor());
        }
        return httpClient;
    }

    /**
     * @return File that is the image cache directory. Null if not found.
     */
    static File getCacheDir(Context context, String locale) {
        File diskCacheDir = null;
        // Only "external" and "internal" are recognised, and any other value yields null;
        // "external" also yields null when its folder is missing or unreadable.
        if (locale.equals("external")) {
            File externalFilesDir = context.getExternalFilesDir("image-download-cache");
            if (externalFilesDir != null && externalFilesDir.canRead()) {
                diskCacheDir = externalFilesDir;
            }
        } else if (locale.equals("internal")) {
            diskCacheDir = context.getDir("image-download-cache", Context.MODE_PRIVATE);
        }
        return diskCacheDir;
    }

    public static void clear(View view) {
        Glide.clear(view);
    }
}
