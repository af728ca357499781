/*
 * Fetches a bitmap from a URL through ImageLoader and, once it arrives, draws it through a
 * BitmapShader on the drawable's paint. Until the bitmap arrives, draw paints nothing, intrinsic
 * size is -1 and opacity is TRANSLUCENT. The subscriber callback is the only writer of bitmap and
 * of the paint's shader, and it runs on the UI thread, where drawing also happens. After storing
 * the bitmap, the callback resets bounds to the bitmap size and calls invalidateSelf so that
 * attached views redraw.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;

import flipboard.app.FlipboardApplication;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;

/**
 * A drawable which downloads an image asynchronously from a URL and draws it once it has been loaded.
 */
public final class ServiceIconDrawable extends Drawable {
    /**
     * Shared by draw, setAlpha and setColorFilter, so alpha and color filter set before the
     * download finishes still apply once the shader is attached.
     */
    Paint paint = new Paint();
    /**
     * Stays null until onNext runs; every getter checks hasBitmap before reading it.
     */
    Bitmap bitmap;
        private boolean circle;

        public ServiceIconDrawable(String url) {
            ImageLoader.with(FlipboardApplication.instance)
                    .load(url)
                    .asBitmap(200, 200)
                    .subscribe(new SimpleSubscriber<Object>() {
                        @Override
                        public final void onNext(Object t) {
                            Bitmap bitmap = (Bitmap) t;
                            // Asserts the UI thread because the fields written below are read by
                            // draw.
                            FlipboardUtil.assertUiThread("UrlDrawable:handleDownloadedBitmap");
                            ServiceIconDrawable.this.bitmap = bitmap;
                            // Bounds become the bitmap's own size, so the two rectangles below are
                            // equal and the matrix maps the shader one to one, e.g. 200x200 onto
                            // 200x200.
                            setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            RectF bitmapBounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            RectF shaderBounds = new RectF(0, 0, getBounds().width(), getBounds().height());

                            Matrix m = new Matrix();
                            m.setRectToRect(bitmapBounds, shaderBounds, Matrix.ScaleToFit.CENTER);
                            // CLAMP repeats the edge pixels, so areas of the canvas outside the
                            // bitmap are filled with its border colours rather than left empty.
                            Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                            shader.setLocalMatrix(m);
                            paint.setAntiAlias(true);
                            paint.setShader(shader);
                            // Asks the drawable's callback to redraw now that the shader exists.
                            invalidateSelf();
                        }
                    });
        }

        @Override
        public final void draw(Canvas canvas) {
            if (hasBitmap()) {
                if (circle) {
                    // Draws a circle centred in the bounds with a radius of half the width, e.g.
                    // centre (100,100) and radius 100 for 200x200 bounds.
                    canvas.drawCircle(getBounds().width() / 2f, getBounds().height() / 2f, getBounds().width() / 2f, paint);
                } else {
                    // drawPaint fills the whole clip with the shader, not only the bounds.
                    canvas.drawPaint(paint);
                }
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public final void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public final void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public final int getOpacity() {
            // Reports OPAQUE only when a bitmap is loaded and has no alpha channel; otherwise it
            // reports TRANSLUCENT.
            return hasBitmap() && !bitmap.hasAlpha() ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
        }

        @Override
        public final int getIntrinsicHeight() {
            // -1 is the Drawable convention for no intrinsic size, used until the download
            // completes.
            return hasBitmap() ? bitmap.getHeight() : -1;
        }

        @Override
        public final int getIntrinsicWidth() {
            return hasBitmap() ? bitmap.getWidth() : -1;
        }

        private boolean hasBitmap() {
            return bitmap != null;
        }
    }
