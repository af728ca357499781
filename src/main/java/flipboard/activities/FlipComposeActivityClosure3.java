package flipboard.activities;

import flipboard.app.R;
import flipboard.toolbox.rx.SimpleSubscriber;

/**
 * Uploads the compressed picture under a progress dialog; FlipComposeActivityClosure3x1 shows the
 * uploaded image. A picture that could not be read gives the bad-image toast.
 */
final class FlipComposeActivityClosure3 extends SimpleSubscriber<byte[]> {
    final FlipComposeActivity activity;

    FlipComposeActivityClosure3(FlipComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNext(byte[] data) {
        activity.createProgressBuilder().show();
        activity.manager.uploadData(data, "image/jpeg", new FlipComposeActivityClosure3x1(this));
    }

    @Override
    public final void onError(Throwable error) {
        activity.dismissProgress();
        activity.getToast().showWithIcon(R.drawable.progress_fail, activity.getString(R.string.upload_bad_image));
    }
}
