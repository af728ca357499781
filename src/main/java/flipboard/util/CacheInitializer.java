/*
 * Creates the image disk cache in the background and attaches it to ImageLoader's HTTP client. It
 * reads the preferred cache location, falls back to internal storage when that location is
 * unavailable and deletes the folder of the unused location. It sizes the cache from the
 * cache_size preference before publishing it under ImageLoader.lock.
 */
package flipboard.util;

import android.content.Context;

import com.squareup.okhttp.Cache;

import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.CommonUtils;
import flipboard.activities.SettingsFragment;

import java.io.File;

final class CacheInitializer implements Runnable {
  @Override
  public final void run() {
    File diskCacheDir = null;
    Context app = FlipboardApplication.instance;
    String cacheLocationString = app.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).getString("cache_location", "external");
    try {
      diskCacheDir = ImageLoader.getCacheDir(app, cacheLocationString);
    } catch (NullPointerException e) {
      FlipboardUtil.reportError(e, FlipboardUtil.ErrorSeverity.INFO, null);
    }
    if (diskCacheDir == null) {
      // fall back to internal storage
      diskCacheDir = ImageLoader.getCacheDir(app, "internal");
      // try to clean up external cache if there is an old one
      CommonUtils.deleteRecursively(ImageLoader.getCacheDir(app, "external"));
    } else {
      // clean up old internal cache location
      CommonUtils.deleteRecursively(ImageLoader.getCacheDir(app, "internal"));
    }

    Long maxSize = 128L;
    String cacheSizeString = FlipboardManager.instance.preferences.getString("cache_size", maxSize + "MB");
    // Strips the two-character unit suffix and enforces a 32 MB floor: "256MB" gives 256, while
    // "16MB" gives 32.
    maxSize = Math.max(32, Long.valueOf(cacheSizeString.substring(0, cacheSizeString.length() - 2)));

    // Converts megabytes to bytes, so 128 becomes 134217728.
    long diskCacheSize = maxSize * 1024 * 1024;
    ImageLoader.animateGifs = FlipboardManager.instance.preferences.getBoolean("animate_gifs", SettingsFragment.largeHeap);

    synchronized(ImageLoader.lock) {
      ImageLoader.diskCache = new Cache(diskCacheDir, diskCacheSize);
      // httpClient must already be set here, which getImageDownloadClient ensures by assigning it
      // before scheduling this task.
      ImageLoader.httpClient.setCache(ImageLoader.diskCache);

      // Wakes threads waiting in ImageLoader.clearDiskCache and getDiskCacheDir.
      ImageLoader.lock.notifyAll();
    }
  }
}
