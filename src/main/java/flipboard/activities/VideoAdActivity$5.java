/*
 * Audio focus listener for the video ad that takes no action on any focus change. It serves as the
 * handle the activity uses to request focus and later abandon it.
 */
package flipboard.activities;

import android.media.AudioManager;

final class VideoAdActivity$5 implements AudioManager.OnAudioFocusChangeListener {
    final VideoAdActivity activity;

    @Override
    public final void onAudioFocusChange(int focusChange) {

    }

    VideoAdActivity$5(VideoAdActivity activity) {
        super();
        this.activity = activity;
    }
}
