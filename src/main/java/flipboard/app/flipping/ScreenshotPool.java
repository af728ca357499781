/*
 * Keeps a small pool of screen-sized ARGB_8888 PageBitmaps for reuse, and creates one-off
 * screenshots of views. A single static instance, made by the first getInstance call, empties the
 * pool when the app is backgrounded and refills it on foreground. Through ConfigChangeReceiver it
 * reallocates when the display size changes. acquireScreenshot and takeScreenshot take from the
 * pool, recycleScreenshot returns bitmaps to it, and createScreenshot always allocates; widths and
 * heights are rounded up to even numbers throughout.
 */
package flipboard.app.flipping;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.Observer;

import java.util.LinkedList;

/**
 * Pool of screenshots. Helps relieve some GC by reusing PageBitmaps
 */
public final class ScreenshotPool implements Observer {
    private final int screenshotDensity;
    int screenWidth;
    int screenHeight;
    /**
     * Most accesses lock on the list itself.
     */
    final LinkedList<PageBitmap> pool;

    private static ScreenshotPool instance = null;

    @Override
    public final void onNotify(Object from, Object data, Object hint) {
        AppStateHelper.Message appState = (AppStateHelper.Message)data;
        if (appState == AppStateHelper.Message.BACKGROUNDED) {
            synchronized (pool) {
                pool.clear();
            }
        } else if (appState == AppStateHelper.Message.FOREGROUNDED) {
            fillPool();
        }
    }

    private ScreenshotPool(Context context, int screenshotDensity) {
        this.screenshotDensity = screenshotDensity;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        pool = new LinkedList<PageBitmap>();
        fillPool();
        AppStateHelper.getInstance().addObserver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        ConfigChangeReceiver receiver = new ConfigChangeReceiver(this);
        // Registered on the application context passed from getInstance, so the receiver outlives
        // any single activity.
        context.registerReceiver(receiver, filter);
    }

    /**
     * Static synchronization makes concurrent first calls create one instance. Later calls ignore
     * both arguments, so the first density is kept.
     */
    public static synchronized ScreenshotPool getInstance(Context context, int screenshotDensity) {
        if (instance == null) {
            instance = new ScreenshotPool(context.getApplicationContext(), screenshotDensity);
        }
        return instance;
    }

    /**
     * A bitmap passes only if it covers the current screen in both dimensions. On a 720x1280
     * screen a 720x1280 one is kept, while a 1280x720 one from before a rotation is dropped.
     * Nothing happens before the singleton exists.
     */
    public static void recycleScreenshot(PageBitmap screenshot) {
        if (instance != null) {
            // Only recycle if we have less than two items in there already
            // If dimensions have changed, throw it away
            if (instance.pool.size() < 2) {
                int pw = instance.screenWidth;
                int ph = instance.screenHeight;
                if (screenshot.bitmap.getWidth() >= pw && screenshot.bitmap.getHeight() >= ph) {
                    synchronized (instance.pool) {
                        instance.pool.add(screenshot);
                    }
                }
            }
        }
    }

    /**
     * Skips allocation while the size is unknown. Otherwise it adds two bitmaps, rounding odd
     * sizes up, so 1081x1920 becomes 1082x1920.
     */
    final void fillPool() {
        int w = screenWidth;
        int h = screenHeight;
        if (w <= 0 || h <= 0) {
            return;
        }
        synchronized (pool) {
            for (int i = 0; i < 2; i++) {
                Bitmap screenshot = Bitmap.createBitmap(w % 2 == 0 ? w : w+1, h % 2 == 0 ? h : h+1, Bitmap.Config.ARGB_8888);
                PageBitmap pageBitmap = new PageBitmap(screenshot, screenshotDensity);
                pool.add(pageBitmap);
            }
        }
    }

    // Methods for main thread. Returns null when the pool is empty
    public final PageBitmap acquireScreenshot(View view) {
        // A zero-sized view returns null without taking a bitmap from the pool.
        if (view.getHeight() == 0 || view.getWidth() == 0) {
            Log.w("flipping", "Trying to create a screenshot from a view with no height or no width");
            return null;
        }

        PageBitmap result;
        synchronized (pool) {
            result = pool.poll();
        }
        if (result == null) {
            Log.i("flipping", "Unable to make screenshot of the view, there are no bitmaps available.");
            return null;
        }

        int nh = view.getHeight();
        int nw = view.getWidth();
        // The pooled bitmap is at least screen-sized; the view is drawn at its own even-rounded
        // size.
        result.drawView(view, nw % 2 == 0 ? nw : nw + 1, nh % 2 == 0 ? nh : nh + 1);
        return result;
    }

    // Methods for flipping thread. Always creates a new screenshot.
    public final PageBitmap createScreenshot(View view) {
        // A view not yet laid out is measured and laid out at exactly the screen size, which
        // changes the view itself before it is drawn.
        if (view.getHeight() == 0 || view.getWidth() == 0) {
            Log.w("flipping", "Creating a screenshot from a view width no height or width. Shouldn't happen. Doing a layout myself to fix it");
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, screenWidth, screenHeight);
        }

        // Odd sizes round up: a 151x31 view gets a 152x32 bitmap.
        int nw = view.getWidth() % 2 == 0 ? view.getWidth() : view.getWidth() + 1;
        int nh = view.getHeight() % 2 == 0 ? view.getHeight() : view.getHeight() + 1;

        Bitmap screenshot = Bitmap.createBitmap(nw, nh, Bitmap.Config.ARGB_8888);
        PageBitmap result = new PageBitmap(screenshot, screenshotDensity);
        result.drawView(view, nw, nh);
        return result;
    }

    public final boolean hasPooled() {
        synchronized (pool) {
            return !pool.isEmpty();
        }
    }

    /**
     * Never returns null: an empty pool yields a new screen-sized bitmap, which is not added to
     * the pool and has nothing drawn into it here.
     */
    public final PageBitmap takeScreenshot() {
        synchronized (pool) {
            if (pool.isEmpty()) {
                int nw = screenWidth % 2 == 0 ? screenWidth : screenWidth + 1;
                int nh = screenHeight % 2 == 0 ? screenHeight : screenHeight + 1;
                Bitmap screenshot = Bitmap.createBitmap(nw, nh, Bitmap.Config.ARGB_8888);
                return new PageBitmap(screenshot, screenshotDensity);
            } else {
                return pool.poll();
            }
        }
    }


}
