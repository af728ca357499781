/*
 * Main-thread task queued by AudioView.updateUI that applies a reported playback state for an item
 * to the view. A report for another item, or for one without an id, resets the view to not
 * playing. For this view's item it shows pause for PLAYING, a spinner over an empty button for
 * BUFFERING and play for NOT_PLAYING. Each of these branches stores the state it shows in
 * audioState.
 */
package flipboard.gui.section.item;

import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.model.FeedItem;
import flipboard.service.audio.FLAudioManager;
import flipboard.util.ColorUtils;

public final class AudioView$5 implements Runnable {
    final FLAudioManager.AudioState state;
    final FeedItem item;
    final AudioView audioView;

    public AudioView$5(AudioView audioView, FeedItem feedItem, FLAudioManager.AudioState audioState) {
        this.audioView = audioView;
        this.item = feedItem;
        this.state = audioState;
    }

    @Override
    public final void run() {
        // Items are matched by id, not by object identity, so a different FeedItem instance with
        // the same id counts as this view's item.
        if (this.item == null || this.item.id == null || !this.item.id.equals(this.audioView.item.id)) {
            // The icon is reset only when the view was showing another state; a view already at
            // NOT_PLAYING keeps its current icon.
            if (this.audioView.audioState != FLAudioManager.AudioState.NOT_PLAYING) {
                this.audioView.playOverlay.setImageResource(R.drawable.audio_play_button_inverted);
            }
            if (this.audioView.busyView != null) {
                this.audioView.busyView.setVisibility(View.INVISIBLE);
            }
            this.audioView.audioState = FLAudioManager.AudioState.NOT_PLAYING;
            return;
        }
        switch (this.state) {
            case PLAYING:
                if (this.audioView.busyView != null) {
                    this.audioView.busyView.setVisibility(View.INVISIBLE);
                }
                this.audioView.playOverlay.setImageResource(R.drawable.audio_pause_button_inverted);
                this.audioView.audioState = FLAudioManager.AudioState.PLAYING;
                return;
            case BUFFERING:
                // The spinner is created once, added to centerContainer and reused by later
                // BUFFERING reports; the other branches only hide it.
                if (this.audioView.busyView == null) {
                    this.audioView.busyView = new FLBusyView(this.audioView.getContext());
                    this.audioView.busyView.getIndeterminateDrawable().setColorFilter(ColorUtils.getColorFilter(-1));
                    int dimensionPixelSize = this.audioView.getResources().getDimensionPixelSize(R.dimen.audio_spinner_size);
                    // Square spinner of audio_spinner_size pixels per side; gravity 17 is
                    // Gravity.CENTER.
                    this.audioView.centerContainer.addView(this.audioView.busyView, new FrameLayout.LayoutParams(dimensionPixelSize, dimensionPixelSize, 17));
                }
                this.audioView.busyView.setVisibility(View.VISIBLE);
                this.audioView.playOverlay.setImageResource(R.drawable.audio_empty_button_inverted);
                this.audioView.audioState = FLAudioManager.AudioState.BUFFERING;
                return;
            case NOT_PLAYING:
                if (this.audioView.audioState != FLAudioManager.AudioState.NOT_PLAYING) {
                    this.audioView.playOverlay.setImageResource(R.drawable.audio_play_button_inverted);
                }
                if (this.audioView.busyView != null) {
                    this.audioView.busyView.setVisibility(View.INVISIBLE);
                }
                this.audioView.audioState = FLAudioManager.AudioState.NOT_PLAYING;
                return;
            // Any other state leaves the view and audioState untouched.
            default:
                return;
        }
    }
}
