/*
 * Range of the view's textChars drawn at (x, y) with the view's paint. In rtl views the x is
 * mirrored: the text is measured and drawn at view width minus that width minus x. The isEricsson
 * branch draws from a new String. The other branch draws straight from the char array.
 */
package flipboard.gui;

import android.graphics.Canvas;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

/**
 * A part of text that is positioned in view coordinates. Views use collections of these
 * to paint themselves.
 */
class TextSegment {
    /**
     * end is exclusive: the drawn length is end - start.
     */
    int start, end; // index into the view's character buffer
    boolean reversed;
    float x;
    float y;
    float width;
    final FLStaticTextView view;

    TextSegment(FLStaticTextView view, int start, int end, float x, float y, float width) {
        this.view = view;
        this.start = start;
        this.end = end;
        this.x = x;
        this.y = y;
        this.width = width;
    }

    void draw(Canvas canvas) {
        if (FlipboardManager.isEricsson) {
            if (view.rtl) {
                // Example: view width 300, measured width 50, x 10 gives a draw x of 240. The
                // width field is overwritten with the measured value.
                width = view.paint.measureText(new String(view.textChars, start, end - start));
                canvas.drawText(new String(view.textChars, start, end - start), view.getWidth() - width - x, y, view.paint);
            } else
                canvas.drawText(new String(view.textChars, start, end - start), x, y, view.paint);
        } else {
            if (view.rtl) {
                width = view.paint.measureText(new String(view.textChars, start, end - start));
                canvas.drawText(view.textChars, start, end - start, view.getWidth() - width - x, y, view.paint);
            } else
                canvas.drawText(view.textChars, start, end - start, x, y, view.paint);
        }
    }

    String getText() {
        return new String(view.textChars, start, end - start);
    }

    @Override
    public String toString() {
        // A reversed segment gets a "#," before its text.
        return Format.format("%d-%d,%f,%f,%f,%s%s", start, end, x, y, width, reversed ? "#," : "", getText());
    }
}
