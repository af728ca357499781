/*
 * Turns any upstream error into an empty two-slot Bitmap array, so the views builder still runs
 * with both image and avatar null.
 */
package flipboard.widget;

import android.graphics.Bitmap;

import rx.functions.Func1;

final class BitmapPairFallback implements Func1 {
    final FlipboardWidget widget;

    BitmapPairFallback(FlipboardWidget widget) {
        this.widget = widget;
    }

    @Override
    public final Object call(Object value) {
        Bitmap[] bitmaps = new Bitmap[2];
        return bitmaps;
    }
}
