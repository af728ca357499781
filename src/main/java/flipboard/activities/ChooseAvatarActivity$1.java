/*
 * Receives the resized bitmap from onActivityResult, compresses it to JPEG at quality 85 and
 * uploads the bytes, with ChooseAvatarActivity$2 handling the server's reply. A load error
 * dismisses progress and shows the bad-image toast instead.
 */
package flipboard.activities;

import android.graphics.Bitmap;

import flipboard.app.R;
import flipboard.service.FlapCallback;
import flipboard.toolbox.rx.SimpleSubscriber;

import java.io.ByteArrayOutputStream;

final class ChooseAvatarActivity$1 extends SimpleSubscriber {
    final ChooseAvatarActivity activity;

    ChooseAvatarActivity$1(ChooseAvatarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNext(Object object) {
        Bitmap bitmap = (Bitmap) object;

        // Upload the data to server
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bytes);
        byte[] data = bytes.toByteArray();

        FlapCallback flapCallback = new ChooseAvatarActivity$2(activity);
        // The progress dialog is queued on the main thread before the upload starts;
        // ChooseAvatarActivity$2 dismisses it whether the upload succeeds or fails.
        activity.manager.postToMainThread(new ChooseAvatarActivity$3(activity));
        activity.manager.uploadData(data, "image/jpeg", flapCallback);
    }

    @Override
    public final void onError(Throwable error) {
        activity.dismissProgress();
        activity.getToast().showWithIcon(R.drawable.progress_fail, activity.getString(R.string.upload_bad_image));
    }
}
