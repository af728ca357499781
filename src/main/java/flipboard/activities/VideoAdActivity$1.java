/*
 * Cancel listener for the video loading dialog. Cancelling removes dialog id 10, the activity's
 * VIDEO_PROGRESS, so the next showDialog creates it again.
 */
package flipboard.activities;

import android.content.DialogInterface;

final class VideoAdActivity$1 implements DialogInterface.OnCancelListener {
    final VideoAdActivity activity;

    VideoAdActivity$1(VideoAdActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.removeDialog(10);
    }
}
