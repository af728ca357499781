/*
 * Tap handler for the play overlay, attached by AudioView.bind only for interactive views. It uses
 * the view's last known audioState to choose between pausing, stopping a buffering stream or
 * starting playback of this item. Then, when the view is hosted in a SectionActivity, it tells
 * that activity's section fragment so the fragment's own playback controls follow.
 */
package flipboard.gui.section.item;

import android.view.View;

import flipboard.activities.SectionActivity;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$52;
import flipboard.gui.section.SectionFragment2;
import flipboard.service.audio.FLAudioManager;

final class AudioView$4 implements View.OnClickListener {
    final AudioView audioView;

    AudioView$4(AudioView audioView) {
        this.audioView = audioView;
    }

    @Override
    public final void onClick(View view) {
        // audioManager is set in onFinishInflate; while it is null the tap does nothing.
        if (this.audioView.audioManager != null) {
            String stateName;
            // audioState is the view's own record kept by AudioView$3 and AudioView$5, not a fresh
            // query, so a tap acts on the state last shown.
            switch (this.audioView.audioState) {
                case PLAYING:
                    stateName = "playing";
                    this.audioView.audioManager.pause("pauseFromTimeline");
                    break;
                case BUFFERING:
                    stateName = "Buffering";
                    this.audioView.audioManager.stopWithReason("bufferingFromTimeline");
                    break;
                // NOT_PLAYING and any other state start playback of this item and record it as a
                // play of the item in its section.
                default:
                    stateName = "other";
                    this.audioView.audioManager.play(this.audioView.item, this.audioView.section, "playFromTimeline");
                    FLAudioManager.recordPlayback(this.audioView.item, this.audioView.section);
                    break;
            }
            AudioView.log.debug(stateName);
            if ((this.audioView.getContext() instanceof SectionActivity) && ((SectionActivity) this.audioView.getContext()).getSectionFragment() != null) {
                if (((SectionActivity) this.audioView.getContext()).getSectionFragment() instanceof SectionFragment) {
                    SectionFragment sectionFragment = (SectionFragment) ((SectionActivity) this.audioView.getContext()).getSectionFragment();
                    sectionFragment.updateScrubber();
                    // The null check on audioListener registers the fragment's observer at most
                    // once, however many taps occur.
                    if (sectionFragment.audioManager != null && sectionFragment.audioListener == null) {
                        sectionFragment.audioListener = new SectionFragment$52(sectionFragment);
                        sectionFragment.audioManager.addObserver(sectionFragment.audioListener);
                    }
                } else {
                    ((SectionFragment2) ((SectionActivity) this.audioView.getContext()).getSectionFragment()).onFlipEnd();
                }
            }
        }
    }
}
