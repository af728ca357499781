/*
 * Wraps an FLFlippableVideoView.Message so it can be passed where HasState is expected. getState
 * returns the public field.
 */
package flipboard.gui;

import flipboard.toolbox.rx.HasState;

public final class VideoMessage implements HasState<FLFlippableVideoView.Message> {
    public FLFlippableVideoView.Message message;

    @Override
    public final FLFlippableVideoView.Message getState() {
        return message;
    }

    public VideoMessage(FLFlippableVideoView.Message m) {
        message = m;
    }
}
