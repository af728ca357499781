/*
 * Main-thread task posted by AudioView.onNotify that syncs the play overlay icon with the audio
 * manager: pause when this view's item is the manager's current item and it is playing, play
 * otherwise.
 */
package flipboard.gui.section.item;

import flipboard.app.R;
import flipboard.service.audio.FLAudioManager;

final class AudioView$3 implements Runnable {
    final FLAudioManager manager;
    final AudioView audioView;

    AudioView$3(AudioView audioView, FLAudioManager manager) {
        this.audioView = audioView;
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Skipped when the view has been unbound and playOverlay is null.
        if (this.audioView.playOverlay != null) {
            boolean playing = this.audioView.item.equals(this.manager.getCurrentFeedItem()) && this.manager.isPlaying();
            this.audioView.playOverlay.setImageResource(playing ? R.drawable.audio_pause_button_inverted : R.drawable.audio_play_button_inverted);
            // Only PLAYING is written here; when not playing, audioState keeps its previous value,
            // which AudioView$5 maintains.
            if (playing) {
                this.audioView.audioState = FLAudioManager.AudioState.PLAYING;
            }
        }
    }
}
