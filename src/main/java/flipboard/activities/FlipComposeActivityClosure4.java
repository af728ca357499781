package flipboard.activities;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import rx.functions.Func1;

/**
 * Compresses the picked picture to JPEG (quality 85, as for avatars) for the upload.
 */
final class FlipComposeActivityClosure4 implements Func1<Bitmap, byte[]> {
    final FlipComposeActivity activity;

    FlipComposeActivityClosure4(FlipComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final byte[] call(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bytes);
        return bytes.toByteArray();
    }
}
