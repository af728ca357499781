/*
 * Gives callers one place to play, skip, query and observe audio held by MediaPlayerService. When
 * the service is not bound, a play or skip call saves its arguments in request and calls bind, and
 * the connection callback in FLAudioManager$1 replays that request once connected. A non-null
 * mediaPlayerService is the only test for being bound. While bound, this manager observes the
 * service and re-sends selected service messages to its own observers as AudioMessage values.
 */
package flipboard.service.audio;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.Observable;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.ActionQueue;
import flipboard.util.Log;

/**
 * A class to interface with the {@link flipboard.service.audio.MediaPlayerService}
 */
public final class FLAudioManager extends Observable<FLAudioManager, FLAudioManager.AudioMessage, Object> implements Observer {

    /**
     * Shared by all managers; recordPlayback compares against it so the same item played twice in
     * a row is counted once.
     */
    private static String lastPlayedItemId = null;

    /**
     * Set by the connection callback and cleared by unbind or disconnect; every query method
     * checks it through isBound before use.
     */
    public MediaPlayerService mediaPlayerService;
    private Context context;
    Intent serviceIntent;
    private ServiceConnection serviceConnection;
    /**
     * Pending action, replayed and then cleared by the connection callback; sourceTag selects
     * play, next or previous, and a null tag only restores the item.
     */
    public PlaybackInfo request;
    /**
     * Overwritten by every constructor call, so it points at the most recently created manager.
     */
    public static FLAudioManager instance;
    public static Log log = Log.get("audio");

    public FLAudioManager(Context context) {
        super();
        this.context = context;
        this.serviceIntent = new Intent(context, MediaPlayerService.class);
        instance = this;
    }

    public final void play(FeedItem item, Section section, String navFrom) {
        if (!isBound()) {
            // The audio check is not made here; the connection callback calls play again once
            // bound, and the check runs then.
            request = new PlaybackInfo(item, section, navFrom);
            request.sourceTag = "play";
            // Passing false both binds and starts the service if it is not running, so a play
            // request always reaches a connection.
            bind(false);
        } else {
            if (isAudioItem(item)) {
                mediaPlayerService.playItem(item, section, navFrom);
            } else {
                Log.main.error("Can't play this item, it's not an audio item: %s", item);
            }
        }
    }

    /**
     * Tries to play a stream
     *
     * @param uri      location of the stream
     * @param title    title of the stream
     * @param subtitle subtitle of the stream
     * @param navFrom  where the playback was started from
     */
    public final void playStream(String uri, String title, String subtitle, String navFrom) {
        // check if the service is around, or bind
        if (!isBound()) {
            request = new PlaybackInfo(uri, title, subtitle, navFrom);
            request.sourceTag = "play";
            bind(false);
        } else {
            if (mediaPlayerService == null) {
                Log.main.error("No mediaPlayerService available, we can't play");
                return;
            }
            // set the current stream and start playback
            mediaPlayerService.playStream(uri, title, subtitle);
        }
    }

    /**
     * Returns the current position in the media.
     *
     * @return the position in milliseconds, or 0 if not bound or there is no player
     */
    public final int getCurrentPosition() {
        int result = 0;

        // checkBound sends MEDIAPLAYERSERVICE_UNREACHABLE when unbound, so polling position while
        // unbound emits that message on every call.
        if (checkBound()) {
            if (mediaPlayerService.player != null) {
                result = mediaPlayerService.player.getCurrentPosition();
            }
        }

        return result;
    }

    /**
     * Returns duration of this MediaPlayer, in ms.
     *
     * @return the duration in milliseconds, or 0 if not bound or there is no player
     */
    public final int getDuration() {
        int result = 0;

        // Like getCurrentPosition, an unbound call both returns 0 and notifies
        // MEDIAPLAYERSERVICE_UNREACHABLE.
        if (checkBound()) {
            if (mediaPlayerService.player != null) {
                result = mediaPlayerService.player.getDuration();
            }
        }

        return result;
    }

    public final void pause(String reason) {
        if (checkBound()) {
            mediaPlayerService.pauseWithReason(reason, true);
        }
    }

    public final void stopWithReason(String reason) {
        if (checkBound()) {
            mediaPlayerService.stopBuffering(reason);
        }
    }

    /**
     * Binds the service, if the service is running or can be started.
     *
     * @param onlyIfRunning only bind if the service is running
     */
    public final void bind(boolean onlyIfRunning) {

        log.debug("binding service %s", onlyIfRunning);

        // Kept across binds; unbind sets it to null, so the next bind creates a new connection
        // object.
        if (serviceConnection == null) {
            serviceConnection = new FLAudioManager$1(this);
        }

        if (onlyIfRunning) {
            // With onlyIfRunning true and the service not running, nothing happens and any pending
            // request stays unreplayed.
            if (MediaPlayerService.running) {
                context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            // start the service if it's not running
            if (!MediaPlayerService.running) {
                // startService makes it a started service, so it keeps running after this manager
                // unbinds.
                context.startService(serviceIntent);
            }
        }
    }

    /**
     * Unbinds the MediaPlayerService, and clears some internal state.
     */
    public final void unbind() {
        if (isBound()) {
            log.debug("was bound, now unbinding");
            // The observer is removed before mediaPlayerService is set to null, so no service
            // message reaches onNotify after the manager counts as unbound.
            mediaPlayerService.notifier.removeObserver(this);
            context.unbindService(serviceConnection);
            serviceConnection = null;
            mediaPlayerService = null;
            notifyObservers(FLAudioManager.AudioMessage.AUDIO_BECAME_INACTIVE, null);
        }
    }

    /**
     * Checks if the service is active and playing.
     *
     * @return True if bound and the MediaPlayer state is STARTED
     */
    public final boolean isPlaying() {
        boolean playing = false;

        if (isBound()) {
            playing = mediaPlayerService.player != null
                    && mediaPlayerService.player.state == FLMediaPlayer.PlayerState.STARTED;
        }

        return playing;
    }

    public final boolean isPaused() {
        return isBound() && mediaPlayerService.player != null && mediaPlayerService.player.isPaused();
    }

    /**
     * True while the service is getting a stream ready to play.
     */
    public final boolean isBuffering() {
        return isBound() && mediaPlayerService.isActive() && !isPlaying();
    }

    /**
     * True when the player holds a stream it can seek in: playing or paused.
     */
    public final boolean isPlayerReady() {
        return isPlaying() || isPaused();
    }

    /**
     * Checks if the service is active.
     *
     * @return True if service says it's playback state is active
     */
    public final boolean isServicePlaying() {
        return isBound() && mediaPlayerService.isActive();
    }

    /**
     * Returns the item the service holds.
     *
     * @return the current item, or null if not bound.
     */
    public final FeedItem getCurrentFeedItem() {
        return isBound() ? mediaPlayerService.item : null;
    }

    public final Section getCurrentSection() {
        return isBound() ? mediaPlayerService.section : null;
    }

    public final AudioStream getCurrentSong() {
        return isBound() ? mediaPlayerService.currentStream : null;
    }

    public final boolean hasSong() {
        return isBound() && getCurrentSong() != null;
    }

    /**
     * Plays the next song in the list.
     */
    public final void skipForward() {
        // Unbound with a saved request: retag it as next so the connection callback restores its
        // item and then skips. Unbound with no request: nothing happens.
        if (!isBound() && request != null) {
            request.sourceTag = "next";
            bind(false);
        } else {
            if (isBound()) {
                mediaPlayerService.playNext(true, false, "inAppSkipForwardButton");
            }
        }
    }

    /**
     * Plays the previous song in the list.
     */
    public final void skipBackward() {
        // Same pattern as skipForward, with the previous tag making the callback call skipBackward
        // after restoring the item.
        if (!isBound() && request != null) {
            request.sourceTag = "previous";
            bind(false);
        } else {
            if (isBound()) {
                mediaPlayerService.playNext(false, false, "inAppSkipBackButton");
            }
        }
    }

    /**
     * Checks if we are bound.
     * @return True if bound to the service.
     */
    public final boolean isBound() {
        return mediaPlayerService != null;
    }

    /**
     * Checks if we are bound to the service, and if not notifies observers
     * @return True if we're bound
     */
    public final boolean checkBound() {
        // Unlike isBound, this also tells observers the service is unreachable, so use isBound for
        // silent checks.
        boolean result = true;

        if (!isBound()) {
            notifyObservers(FLAudioManager.AudioMessage.MEDIAPLAYERSERVICE_UNREACHABLE, null);
            result = false;
        }

        return result;
    }

    /**
     * Only the first inline item is checked as a fallback. For example, an item that is not audio
     * but whose first inline item is audio yields true. A null item throws.
     */
    public static boolean isAudioItem(FeedItem fi) {
        boolean result = false;
        result = fi.isAudio();
        // fallback checking the first inline item
        if (!result && fi.inlineItems != null && fi.inlineItems.size() > 0) {
            result = fi.inlineItems.get(0).isAudio();
        }
        return result;
    }

    @Override
    public void onNotify(Object sender, Object message, Object value) {
        // The cast assumes every notification comes from the service's observers; any other
        // message type would throw ClassCastException.
        MediaPlayerService.MediaPlayerMessage mediaPlayerMessage =
                (MediaPlayerService.MediaPlayerMessage) message;

        log.debug("notified in audiomanager %s", message);

        // by default we just forward the message
        switch(mediaPlayerMessage) {
            case PLAYERSTATE_CHANGED:
                // Only PLAYERSTATE_CHANGED casts its value; SONG_CHANGED and PLAYER_ERROR forward
                // it unchanged.
                FLMediaPlayer.PlayerState state = (FLMediaPlayer.PlayerState) value;
                this.notifyObservers(FLAudioManager.AudioMessage.PLAYERSTATE_CHANGED, state);
                break;
            case SONG_CHANGED:
                this.notifyObservers(FLAudioManager.AudioMessage.SONG_CHANGED, value);
                break;
            case PLAYER_ERROR:
                this.notifyObservers(FLAudioManager.AudioMessage.PLAYER_ERROR, value);
                break;
            case STOP_SERVICE:
                // the value carries the pending PlaybackInfo
                request = (PlaybackInfo) value;
                unbind();
                break;
            default:
                break;
        }
    }

    public static void recordPlayback(FeedItem item, Section section) {
        final String itemId = item.getIdString();
        // A null id records nothing and leaves lastPlayedItemId unchanged. The sequence A, A, B, A
        // submits three events, because only consecutive repeats are skipped.
        if (itemId != null && !itemId.equals(lastPlayedItemId)) {
            lastPlayedItemId = itemId;
            ActionQueue.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.playback, section, item, item.getService()).submit();
        }
    }

    /**
     * What this manager tells its observers.
     */
    public enum AudioMessage {
        AUDIO_BECAME_ACTIVE, AUDIO_BECAME_INACTIVE, MEDIAPLAYERSERVICE_UNREACHABLE, PLAYERSTATE_CHANGED, SONG_CHANGED, PLAYER_ERROR
    }

    /**
     * The playback state that audio views show for an item.
     */
    public enum AudioState {
        NOT_PLAYING, BUFFERING, PLAYING
    }
}
