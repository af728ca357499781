/*
 * Reacts to playback state messages from a VideoAdItemView's video view. When playing, paused or
 * stopped, it shows the play button and hides the progress bar. It shows the progress bar while
 * preparing, and on an error it logs the error and switches to the fallback image.
 */
package flipboard.gui.section.item;

import android.view.View;

import flipboard.gui.VideoMessage;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;

final class VideoStateSubscriber extends SimpleSubscriber<VideoMessage> {

    final VideoAdItemView view;

    VideoStateSubscriber(VideoAdItemView view) {
        this.view = view;
    }

    @Override
    public final void onNext(VideoMessage value) {
        switch(value.message) {
            case Playing:
            case Paused:
            case Stopped:
                view.playButton.setVisibility(View.VISIBLE);
                view.progressBar.setVisibility(View.GONE);
                break;
            case Preparing:
                view.progressBar.setVisibility(View.VISIBLE);
                break;
            case Error:
                UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "promoted_video_mediaplayer_error");
                view.showFallbackImage();
                break;
            // Any other message leaves the views unchanged.
            default:
                break;
        }
    }
}
