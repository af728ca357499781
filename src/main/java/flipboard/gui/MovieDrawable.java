/*
 * Plays an animated Movie by drawing each frame into an offscreen bitmap, then painting it scaled
 * to cover the bounds and centered, so overflow is cropped. While running, each draw posts another
 * redraw 44 ms later. Movie time advances by elapsed real time and wraps at the duration. With a
 * zero duration, time stays at zero and isRunning is false, so a single frame is shown.
 */
package flipboard.gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import flipboard.service.FlipboardManager;

/**
 * A drawable that shows a centered animated movie
 */
public final class MovieDrawable extends Drawable implements Animatable {
    private final Movie movie;
    /**
     * The RGB_565 frame buffer has no alpha channel, so movie transparency is not kept.
     */
    private final Bitmap frameBitmap;
    private final Canvas frameCanvas;
    private final int durationMs;
    private Rect bounds;
    private int movieTime;
    private long lastFrameTime;
    private boolean running;

    public MovieDrawable(Movie movie) {
        this.movie = movie;
        frameBitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.RGB_565);
        frameCanvas = new Canvas(frameBitmap);
        durationMs = movie.duration();
        bounds = getBounds();
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return movie.duration() > 0 && running;
    }

    @Override
    public void draw(Canvas canvas) {
        long currentFrameTime = SystemClock.elapsedRealtime();
        // The first draw has lastFrameTime 0, so it shows time 0 without advancing.
        if (durationMs > 0 && lastFrameTime > 0) {
            // For a 1000 ms movie at time 980, a 44 ms gap gives 1024, which wraps to 24.
            movieTime += (currentFrameTime - lastFrameTime);
            movieTime %= durationMs;
            movie.setTime(movieTime);
        }
        movie.draw(frameCanvas, 0, 0);
        canvas.save();
        int boundsWidth = bounds.width();
        int boundsHeight = bounds.height();
        // The larger ratio makes the frame cover the bounds. A 100x50 movie in 300x300 bounds
        // scales by 6 to 600x300 and shifts left by 150 to center.
        float scaleFactor = Math.max((float) boundsWidth / movie.width(), (float) boundsHeight / movie.height());
        int scaledWidth = (int) (movie.width() * scaleFactor);
        int scaledHeight = (int) (movie.height() * scaleFactor);
        int initialTranslateX = (boundsWidth - scaledWidth) / 2;
        int initialTranslateY = (boundsHeight - scaledHeight) / 2;
        canvas.translate(initialTranslateX, initialTranslateY);
        canvas.scale(scaleFactor, scaleFactor);
        canvas.drawBitmap(frameBitmap, 0, 0, null);
        canvas.restore();
        lastFrameTime = currentFrameTime;
        if (isRunning()) {
            FlipboardManager.instance.postToMainThreadDelayed(new InvalidateRunnable(MovieDrawable.this), 44L);
        }
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }
}
