/*
 * Forwards each playback progress percentage from the video view to the activity's impression
 * reporting through VideoAdActivity.onVideoProgress.
 */
package flipboard.activities;

import flipboard.gui.ProgressListener;

final class VideoAdActivity$3 implements ProgressListener {
    final VideoAdActivity activity;

    @Override
    public final void onProgress(int percentage) {
        VideoAdActivity.onVideoProgress(activity, percentage);
    }

    VideoAdActivity$3(VideoAdActivity activity) {
        super();
        this.activity = activity;
    }
}
