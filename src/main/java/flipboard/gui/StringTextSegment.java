package flipboard.gui;

import android.graphics.Canvas;

import flipboard.toolbox.Format;

/**
 * Version of text segment that directly stores its string.
 */
final class StringTextSegment extends TextSegment {
    final String text;

    StringTextSegment(FLStaticTextView view, String text, float x, float y, float width) {
        // Indexes cover the whole string so length-based code sees its true extent.
        super(view, 0, text.length(), x, y, width);
        this.text = text;
    }

    @Override
    final void draw(Canvas canvas) {
        // Always drawn left-aligned at x, ignoring the view's rtl setting.
        canvas.drawText(text, x, y, view.paint);
    }

    @Override
    final String getText() {
        return text;
    }

    @Override
    public final String toString() {
        return Format.format("%f,%f,%s", x, y, text);
    }
}
