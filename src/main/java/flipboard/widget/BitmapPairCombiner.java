/*
 * Pairs the main image and the avatar that a zip emits together into one two-slot Bitmap array,
 * with the image at index 0 and the avatar at index 1.
 */
package flipboard.widget;

import android.graphics.Bitmap;

import rx.functions.Func2;

final class BitmapPairCombiner implements Func2 {
    final FlipboardWidget widget;

    BitmapPairCombiner(FlipboardWidget widget) {
        this.widget = widget;
    }

    @Override
    public final Object call(Object image, Object avatar) {
        Bitmap[] bitmaps = new Bitmap[2];
        bitmaps[0] = ((Bitmap)image);
        bitmaps[1] = ((Bitmap)avatar);
        return bitmaps;
    }
}
