/*
 * Cancel listener for the video loading dialog. Cancelling removes dialog id 10, the activity's
 * VIDEO_PROGRESS, so the next showDialog creates it again.
 */
package flipboard.activities;

import android.content.DialogInterface;

final class VideoAdActivity$1 implements DialogInterface.OnCancelListener {
    final VideoAdActivity activity;

    VideoAdActivity$1(VideoAdActivity videoadactivity) {
        super();
        activity = videoadactivity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.removeDialog(10);
    }
}
