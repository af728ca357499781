/*
 * Snapshots a ready share card into an image. It draws the view into a bitmap of its measured
 * size, saves the bitmap through SharePackageUtils, and returns the URI that SharePackageHelper$3
 * turns into a package.
 */
package flipboard.sharepackages;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;

import flipboard.activities.FlipboardActivity;

import rx.functions.Func1;

final class SharePackageHelper$7 implements Func1 {
    final FlipboardActivity activity;

    SharePackageHelper$7(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call(Object obj) {
        SharePackageView sharePackageView = (SharePackageView) obj;
        // The view must already be measured with a non-zero size. RGB_565 has no alpha and uses
        // two bytes per pixel, so a 1000×600 card takes about 1.2 MB.
        Bitmap bitmap = Bitmap.createBitmap(sharePackageView.getMeasuredWidth(), sharePackageView.getMeasuredHeight(), Bitmap.Config.RGB_565);
        sharePackageView.draw(new Canvas(bitmap));
        Uri imageUri = SharePackageHelper.saveShareImage(bitmap, this.activity);
        // The bitmap is recycled right after saving, so from here on only the returned URI refers
        // to the image.
        bitmap.recycle();
        return imageUri;
    }
}
