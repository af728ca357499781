/*
 * Map step of the image chain in AudioView.bind, run on the computation scheduler: it copies the
 * image view's current drawable into a bitmap, blurs it and wraps the result in a darkened
 * drawable.
 */
package flipboard.gui.section.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import flipboard.app.R;
import flipboard.gui.section.CoverUtils;

import rx.functions.Func1;

// blurs and darkens the loaded image for use as the background
final class AudioView$2 implements Func1 {
    final AudioView audioView;

    AudioView$2(AudioView audioView) {
        this.audioView = audioView;
    }

    @Override
    public final Object call(Object obj) {
        // The emitted value obj is ignored; the source is whatever drawable imageView holds when
        // this runs.
        Drawable drawable = this.audioView.imageView.getRegularImageView().getDrawable();
        // The copy takes the drawable's intrinsic size, e.g. a 600x400 image gives a 600x400
        // ARGB_8888 bitmap at 4 bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        Bitmap blurBitmap = CoverUtils.blurBitmap(this.audioView.getContext(), bitmap);
        BitmapDrawable bitmapDrawable = null;
        if (blurBitmap != null) {
            bitmapDrawable = new BitmapDrawable(this.audioView.getResources(), blurBitmap);
            // DARKEN keeps the darker of each pixel and the filter color, so light areas of the
            // blur are pulled down toward image_foreground_darkening.
            bitmapDrawable.setColorFilter(this.audioView.getResources().getColor(R.color.image_foreground_darkening), PorterDuff.Mode.DARKEN);
        }
        // Null here reaches AudioView$1, which then leaves the background unchanged.
        return bitmapDrawable;
    }
}
