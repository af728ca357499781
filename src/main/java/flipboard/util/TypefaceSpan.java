/*
 * Span that applies a fixed typeface when text is measured and drawn.
 */
package flipboard.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class TypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public TypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public final void updateMeasureState(TextPaint p) {
        applyTypeface(p, typeface);
    }

    @Override
    public final void updateDrawState(TextPaint tp) {
        applyTypeface(tp, typeface);
    }

    private static void applyTypeface(TextPaint paint, Typeface newType) {
        Typeface old = paint.getTypeface();
        // Keeps the old style bits the new typeface lacks (old & ~new); e.g. old BOLD_ITALIC 3
        // with new NORMAL 0 gives 3, so fake bold and a 0.25 skew are both applied.
        int oldStyle = (old == null ? 0 : old.getStyle()) & (newType.getStyle() ^ -1);
        if ((oldStyle & 1) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((oldStyle & 2) != 0) {
            paint.setTextSkewX(0.25f);
        }
        paint.setTypeface(newType);
    }
}
