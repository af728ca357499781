package flipboard.app.flipping;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Wrap a bitmap that can be drawn on via a view or a FlipPage. Also provides direct access to a pixel buffer - allows
 * for easy access by external code, particularly OpenGL.
 */
public final class PageBitmap {
    private static Field bufferField;
    private final Canvas canvas;
    private byte[] pixels;
    private ByteBuffer buffer;
    private int clearColor;

    /**
     * The underlying bitmap. This is the bitmap you should use with texImage2D
     */
    public final Bitmap bitmap;
    /**
     * The width used in the last drawn view (not the width of the bitmap buffer, that may be larger than width)
     */
    public int width;
    /**
     * The height used in the last drawn view (not the height of the bitmap buffer, that may be larger than height)
     */
    int height;

    PageBitmap(Bitmap bitmap, int clearColor) {
        this.bitmap = bitmap;
        canvas = new Canvas(bitmap);
        this.clearColor = clearColor;
        if (bufferField != null) {
            try {
                pixels = (byte[]) bufferField.get(bitmap);
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                bufferField = null;
            }
        }
        buffer = ByteBuffer.allocate(bitmap.getByteCount());
    }

    final void drawView(View view, int width, int height) {
        this.width = width;
        this.height = height;
        if (view.getBackground() == null) {
            bitmap.eraseColor(clearColor);
        }
        int saveCount = canvas.save();
        if ((view.getScrollX() | view.getScrollY()) != 0) {
            canvas.translate(-view.getScrollX(), -view.getScrollY());
        }
        if (view instanceof FlipChildView) {
            FlipChildView flipChildView = (FlipChildView) view;
            if (flipChildView.ensureChild()) {
                view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            flipChildView.page.drawPage(canvas, flipChildView.page.getCurrentPage());
        } else {
            view.draw(canvas);
        }
        canvas.restoreToCount(saveCount);
        if (bufferField == null) {
            ((Buffer) buffer).rewind();
            bitmap.copyPixelsToBuffer(this.buffer);
            pixels = this.buffer.array();
        }
    }

    public final ByteBuffer getPixelBuffer() {
        return pixels != null ? ByteBuffer.wrap(pixels) : null;
    }

    static {
        try {
            bufferField = Bitmap.class.getDeclaredField("mBuffer");
            bufferField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    public final void drawPage(FlipPage page, int index) {
        width = page.getWidth();
        height = page.getHeight();
        page.drawPage(canvas, index);
    }

    public final Bitmap toBitmap(Matrix matrix) {
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
