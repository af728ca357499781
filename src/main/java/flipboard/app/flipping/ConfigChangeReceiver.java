/*
 * On any configuration-change broadcast, rereads the display size. Only if it differs from the
 * pool's stored size, it stores the new size and replaces the pooled bitmaps with two fresh ones
 * of that size.
 */
package flipboard.app.flipping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

final class ConfigChangeReceiver extends BroadcastReceiver {
    final ScreenshotPool pool;
    ConfigChangeReceiver(ScreenshotPool pool) {
        this.pool = pool;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        if (pool.screenWidth != width || pool.screenHeight != height) {
            pool.screenWidth = width;
            pool.screenHeight = height;
            pool.pool.clear();
            pool.fillPool();
        }
    }
}
