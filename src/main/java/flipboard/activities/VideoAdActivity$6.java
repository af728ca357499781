/*
 * Pauses the activity's video view if it exists and is playing. onPause submits this to run in the
 * background.
 */
package flipboard.activities;

final class VideoAdActivity$6 implements Runnable {
    final VideoAdActivity activity;

    @Override
    public final void run() {
        if (activity.videoView != null && activity.videoView.isPlaying())
            activity.videoView.pause();
    }

    VideoAdActivity$6(VideoAdActivity activity) {
        super();
        this.activity = activity;
    }
}
