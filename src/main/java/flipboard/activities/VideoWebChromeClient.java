/*
 * Chrome client that also listens to MediaPlayer events: completion does nothing, errors are
 * reported as handled by returning true, and info events as not handled by returning false.
 */
package flipboard.activities;

import android.media.MediaPlayer;

import flipboard.gui.BaseWebChromeClient;

final class VideoWebChromeClient extends BaseWebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    VideoWebChromeClient() {
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {}


    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        return true;
    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
