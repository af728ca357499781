/*
 * Completes a bind started by FLAudioManager. On connect it stores the service from the
 * LocalBinder, registers the manager as its observer, cancels the service's notification task,
 * replays any pending request, and finally announces AUDIO_BECAME_ACTIVE. On disconnect it clears
 * the service reference and announces AUDIO_BECAME_INACTIVE.
 */
package flipboard.service.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import flipboard.util.Log;

final class FLAudioManager$1 implements ServiceConnection {
    final FLAudioManager manager;

    FLAudioManager$1(FLAudioManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        FLAudioManager.log.debug("MediaPlayerService connected");
        // The cast assumes the binder is a LocalBinder, which only holds when the service runs in
        // the same process.
        manager.mediaPlayerService = ((LocalBinder) service).service;
        manager.mediaPlayerService.notifier.addObserver(manager);
        // More than one observer is only logged; binding continues.
        if (manager.mediaPlayerService.notifier.observerCount() > 1) {
            Log.main.error("MediaPlayerService has more than 1 observers, this should not happen");
        }

        manager.mediaPlayerService.cancelNotificationTask();

        // there could have a pending request if the service wasn't running, execute it now
        if (manager.request != null) {
            // A request with no tag restores the current item without starting playback.
            if (manager.request.sourceTag == null) {
                if (manager.request.isFeedItem) {
                    manager.mediaPlayerService.setCurrentItem(manager.request.feedItem, manager.request.section);
                }
            } else {
                if (manager.request.sourceTag.equals("play")) {
                    if (manager.request.isFeedItem) {
                        // mediaPlayerService is already set, so play takes its bound branch and
                        // does not store a new request.
                        manager.play(manager.request.feedItem, manager.request.section, manager.request.navFrom);
                    } else {
                        manager.playStream(manager.request.mediaUrl, manager.request.mediaTitle, manager.request.mediaSubtitle, manager.request.navFrom);
                    }
                } else {
                    // A next or previous request for a stream, where isFeedItem is false, is
                    // dropped without action.
                    if (manager.request.isFeedItem) {
                        manager.mediaPlayerService.setCurrentItem(manager.request.feedItem, manager.request.section);
                        if (manager.request.sourceTag.equals("next")) {
                            manager.skipForward();
                        } else {
                            manager.skipBackward();
                        }
                    }
                }
            }

            // Cleared after the replay so a later reconnection does not repeat it.
            manager.request = null;
        } else {
            // no pending request and no song set: stop the service
            if (manager.getCurrentSong() == null) {
                Log.main.error("bound to MediaPlayerService but no song loaded and no song to play");
                manager.mediaPlayerService.stopService(manager.serviceIntent);
            }
        }

        // Sent last, so observers learn the service is active only after any replay has run.
        manager.notifyObservers(FLAudioManager.AudioMessage.AUDIO_BECAME_ACTIVE, null);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        FLAudioManager.log.debug("MediaPlayerService disconnected");
        // serviceConnection is left set, so isBound turns false, unbind becomes a no-op, and a
        // later bind reuses this same object.
        manager.mediaPlayerService = null;
        manager.notifyObservers(FLAudioManager.AudioMessage.AUDIO_BECAME_INACTIVE, null);
    }
}
