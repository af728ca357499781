package flipboard.widget;

import android.graphics.Bitmap;

import rx.b.f;

final class BitmapPairFallback implements f {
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
