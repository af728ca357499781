package flipboard.widget;

import android.graphics.Bitmap;

import rx.b.g;

final class BitmapPairCombiner implements g {
    final FlipboardWidget widget;

    BitmapPairCombiner(FlipboardWidget widget) {
        this.widget = widget;
    }

    @Override
    public final Object a(Object image, Object avatar) {
        Bitmap[] bitmaps = new Bitmap[2];
        bitmaps[0] = ((Bitmap)image);
        bitmaps[1] = ((Bitmap)avatar);
        return bitmaps;
    }
}
