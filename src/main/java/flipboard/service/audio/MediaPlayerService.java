/*
 * Runs audio playback in an Android service: feed items or raw URLs become AudioStream objects,
 * the service takes audio focus and a Wi-Fi lock, prepares the stream on a background handler
 * thread and starts playback from onPrepared. The flags preparingStream and bufferingStopped are
 * guarded by the service monitor, so play, pause and stop requests can arrive while a preparation
 * is in flight; onPrepared then settles the outcome against the latest currentStream. A shared
 * Timer runs debounced notification updates, which keep the service in the foreground and mirror
 * state to a lock-screen RemoteControlClient. The same Timer runs idle tasks that shut the service
 * down ten minutes after playback stops, pauses or fails. Remote actions come through
 * onStartCommand extras, media-button broadcasts routed via the static instance, and audio-focus
 * callbacks, while player state and stream changes go to observers through notifier.
 */
package flipboard.service.audio;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import flipboard.activities.ShareActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.notifications.AudioNotification;
import flipboard.service.Section;
import flipboard.service.audio.FLMediaPlayer.PlayerState;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.ValueObservable;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import android.content.BroadcastReceiver;
import android.view.KeyEvent;

/**
 * Handles background playing of audio items.
 */
public class MediaPlayerService extends Service
        implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, Observer {

    // Static

    public static Log log = FLAudioManager.log;
    /**
     * Set by the constructor and read by MusicIntentReceiver, which has no other way to reach the
     * running service from a broadcast.
     */
    public static MediaPlayerService instance;
    /**
     * Set true by onStartCommand and false by stopService and onDestroy.
     */
    public static boolean running;

    // audioFocusLost = pause to be resumed when audio focus gained again

    private static final String pauseReasonAudioFocusLost = "audioFocusLost";
    /**
     * The reason constants are tags stored in pendingReason; of these, only
     * pauseReasonAudioFocusLost is compared, in the AUDIOFOCUS_GAIN branch, to decide whether to
     * resume.
     */
    public static final String pauseReasonRemoteEvent = "remotePauseButton";
    private static final String pauseReasonPlaybackFinished = "playbackFinished";

    /**
     * Used by onStartCommand for the notification's play action and passed on to resumeWithReason.
     */
    public static final String prepareReasonRemoteEvent = "remotePlayButton";
    /**
     * Set as pendingReason by onError and handed to observers inside the PlaybackInfo built by
     * stopService.
     */
    public static final String resetReason = "reset";
    /**
     * Tags for skip actions from the notification; playNext stores them as pendingReason only
     * while a stream is set.
     */
    private static final String playNextReasonRemoteNextEvent = "remoteSkipForwardButton";
    private static final String playPreviousReasonRemotePreviousEvent = "remoteSkipBackButton";
    /**
     * Passed by onCompletion, which calls playNext without wrapping over the list ends.
     */
    private static final String playNextReasonAutoplayAfterPlaybackFinished = "autoPlayAfterPlaybackFinished";

    /**
     * Used when focus comes back, either to replay the item from scratch or to resume a paused
     * player.
     */
    private static final String prepareReasonAudioFocusRestored = "audioFocusGain";

    /**
     * 10 * 60 * 1000 = 600000 ms; every idle shutdown task in this class is scheduled with this
     * delay.
     */
    private static final int IDLE_TIMEOUT = 10 * 60 * 1000; // 10 minutes

    /**
     * Null until the first startStream call and again after stopService releases it, which is why
     * most methods check it first.
     */
    public FLMediaPlayer player;

    /** The stream currently set for playback */
    public AudioStream currentStream;

    /**
     * Obtained in onCreate; the media button receiver and the remote control client are registered
     * with it.
     */
    AudioManager audioManager;
    /**
     * Set only after a granted focus request in setStream and cleared in stopService, so focus is
     * requested once per playback session rather than once per stream.
     */
    private boolean audioFocusHeld;

    /**
     * One timer thread runs both the notification tasks and the idle shutdown tasks, in schedule
     * order; onDestroy cancels it.
     */
    private final Timer timer;
    /**
     * Created in onCreate or lazily in setStream; stopPlayer releases it and sets it to null, so
     * the next setStream builds a fresh one.
     */
    private WifiManager.WifiLock wifiLock;

    /**
     * Only the most recent notification update is kept; each updateNotification call cancels the
     * pending one first.
     */
    private TimerTask notificationTask;
    /**
     * At most one idle shutdown is pending: every scheduler cancels the previous task first, and
     * setStream, play and stopService cancel it outright.
     */
    private TimerTask idleStopTask;

    // Whether a stream is being prepared; accessed while synchronized on this service
    boolean preparingStream;

    // Set when buffering was stopped; once prepared, the stream is then stopped instead of played.
    // A new play request before that clears it again.
    boolean bufferingStopped;

    /**
     * prepareStream posts its work here, so setDataSource and prepareAsync run off the calling
     * thread, one preparation at a time in post order.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    // Item and section of the current stream
    FeedItem item;
    /**
     * playNext searches this section's item list for neighbours of item; onStartCommand ignores
     * all extras while it is null.
     */
    Section section;

    // Stores the reason for the latest state transition until the reason can cause some action
    private String pendingReason;

    /**
     * Fans player state, stream changes, errors and shutdown out to observers, with this service
     * as the sender.
     */
    ValueObservable<MediaPlayerService, MediaPlayerService.MediaPlayerMessage, Object> notifier;
    /**
     * Created lazily on the first bind and reused for later binds; onDestroy clears its service
     * reference.
     */
    private LocalBinder binder;

    // Lock screen remote control
    RemoteControlClient remoteControlClient;
    /**
     * Target of both the media button registration and the lock-screen client's pending broadcast,
     * so hardware keys and lock-screen buttons both reach MusicIntentReceiver.
     */
    ComponentName mediaButtonReceiver;

    /**
     * Runs before onCreate, so only plain objects are built here; system services are fetched
     * later in onCreate.
     */
    public MediaPlayerService() {
        if (instance != null) {
            Log.main.error("More than one MediaPlayerService instance!");
            this.stopSelf();
        }
        // The new object takes over the static field even after the error above, so broadcasts are
        // routed to the most recently built service.
        instance = this;
        timer = new Timer("mediaplayer-timer");
        notifier = new ValueObservable<MediaPlayerService, MediaPlayerMessage, Object>(this);

        handlerThread = new HandlerThread("mediaplayer-tasks");
        handlerThread.start();
        // Only Runnables are posted to this handler; a Handler runs a message's Runnable directly,
        // so handleMessage is reached only by a plain message, which is logged as unexpected.
        handler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                Log.main.error("Message: %s entirely unexpected!", msg);
            }
        };
    }
    
    // Lifecycle

    @Override
    public void onCreate() {
        // Registering the media button receiver here lets hardware and headset keys reach
        // MusicIntentReceiver for as long as the service exists.
        log.debug("onCreate called");
        super.onCreate();
        
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(this, MusicIntentReceiver.class);
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            // WIFI_MODE_FULL keeps the Wi-Fi radio active while streaming with the screen off; the
            // lock is only acquired later, in setStream.
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaplayerservice-wifilock");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        log.debug("onStartCommand called %s - %s - %s", intent, flags, startId);
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && section != null) {
                int audioAction = extras.getInt("audio_action");
                switch (audioAction) {
                    case 1005:
                        log.debug("remote button AUDIO_ACTION_REMOVE");
                        // false stops the whole service immediately instead of scheduling an idle
                        // shutdown.
                        stopPlayer(false);
                        return START_STICKY;
                    case 1004:
                        log.debug("remote button AUDIO_ACTION_PLAY");
                        resumeWithReason(prepareReasonRemoteEvent);
                        return START_STICKY;
                    case 1001:
                        log.debug("remote button AUDIO_ACTION_PAUSE");
                        // An active player that is not playing is still preparing; stopBuffering
                        // marks it so onPrepared stops instead of starting it, whereas pausing an
                        // unprepared player would not halt the preparation.
                        if (isActive() && !player.isPlaying()) {
                            // Still preparing, stop buffering
                            stopBuffering(pauseReasonRemoteEvent);
                        } else {
                            pauseWithReason(pauseReasonRemoteEvent, false);
                        }
                        return START_STICKY;
                    case 1002:
                        log.debug("remote button AUDIO_ACTION_NEXT");
                        // willAutoplay false lets the search wrap from the last item to the first;
                        // the previous action below wraps from the first to the last.
                        playNext(true, false, playNextReasonRemoteNextEvent);
                        return START_STICKY;
                    case 1003:
                        log.debug("remote button AUDIO_ACTION_PREVIOUS");
                        playNext(false, false, playPreviousReasonRemotePreviousEvent);
                        return START_STICKY;
                    case 1006:
                        // Opens the share screen for the current item's source URL, with section
                        // and partner details as extras.
                        Intent shareIntent = new Intent(this, ShareActivity.class);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, item.getSourceURL());
                        if (section != null) {
                            shareIntent.putExtra("extra_section_id", section.tocSection.remoteid);
                        }
                        shareIntent.putExtra("flipboard.extra.navigating.from", "notification");
                        shareIntent.putExtra("flipboard.extra.magazine.share.item.section.id", item.sectionID);
                        shareIntent.putExtra("flipboard.extra.magazine.share.item.partner.id", item.partnerID);
                        startActivity(shareIntent);
                        // Closes the notification shade so the share activity started above is
                        // visible.
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        return START_STICKY;
                }
            }
        }
        return START_STICKY;
    }

    // Public API

    public final void playItem(FeedItem feedItem, Section section, String reason) {
        // A null item is ignored. pendingReason is written only when empty, so a reason not yet
        // consumed by an earlier transition is kept.
        if (feedItem != null) {
            // Set the reason the first time
            if (this.pendingReason == null) {
                this.pendingReason = reason;
            }
            // Same item with an existing player: no new stream is prepared; play() resumes it or,
            // if it is still preparing, leaves starting to onPrepared.
            if (player != null && feedItem.equals(this.item)) {
                // Request to start playing the current item while paused
                play();
            } else {
                if (!FLAudioManager.isAudioItem(feedItem)) {
                    Log.main.error("Item played in MediaPlayerService is not an audio item: %s", feedItem);
                    return;
                }
                // createStream() returns null for an item without an audio url on itself or its
                // first inline item; such an item is not played, and the current one stays.
                AudioStream stream = createStream(feedItem);
                if (stream == null) {
                    Log.main.error("Audio item played in MediaPlayerService has no audio url: %s", feedItem);
                    return;
                }
                // item and section change only after a stream was built, so a rejected item leaves
                // the previous item, section and stream in place.
                this.item = feedItem;
                this.section = section;
                startStream(stream);
            }
        }
    }

    /**
     * Plays a bare URL without touching item or section.
     */
    public final void playStream(String streamUrl, String streamTitle, String album) {
        AudioStream stream = new AudioStream(streamTitle, album, streamUrl);
        startStream(stream);
    }
    
    /**
     * The player must exist before setStream, because the preparation posted by prepareStream
     * dereferences it on the handler thread.
     */
    private void startStream(AudioStream stream) {
        if (player == null) {
            // First time requesting this service to start playing
            log.debug("initializing player");
            player = new FLMediaPlayer();
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            // Routes the player's state changes to onNotify, which forwards them to notifier and
            // turns ERROR into onError.
            player.observers.addObserver(this);

            // NOTE: the following needs:
            //  <uses-permission android:name="android.permission.WAKE_LOCK" />
            // in AndroidManifest.xml
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        }

        // The notification is refreshed whether or not setStream succeeded in getting audio focus.
        setStream(stream);
        updateNotification(false);
    }

    /** Sets the stream to play and initiates the play process if possible.
     */
    private boolean setStream(AudioStream stream) {
        log.debug("setStream %s", stream.url);

        // A new stream cancels any pending idle shutdown so the service is not stopped
        // mid-playback.
        if (idleStopTask != null) {
            idleStopTask.cancel();
            idleStopTask = null;

        }
        if (!audioFocusHeld) {
            // Register to get audio focus back after call etc.
            int res = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (res != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.main.error("Did not receive audio focus, can't start playing. Result from focus request %s", res);
                // The error message carries a null extra here, unlike the int extra sent from
                // onError.
                notifier.notifyObservers(MediaPlayerMessage.PLAYER_ERROR, null);
                return false;
            }
            audioFocusHeld = true;
        }
        if (wifiLock == null) {
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaplayerservice-wifilock");
            }
        }
        // WifiLock is reference counted by default, so acquiring only when not held keeps a single
        // acquisition that one release in stopBuffering or stopPlayer frees.
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
        
        // The monitor makes the check of preparingStream and setting it true one step, so two
        // callers cannot both start a preparation.
        synchronized (this) {
            // Attach the new stream
            currentStream = stream;
            // Observers learn of the new stream at once, even when it will only be prepared after
            // the current preparation ends.
            notifier.notifyObservers(MediaPlayerMessage.SONG_CHANGED, stream);
            if (bufferingStopped) {
                // A play request after stopBuffering() cancels the pending stop
                bufferingStopped = false;
            }
            if (preparingStream) {
                // Another preparing operation is ongoing. Once it has finished, onPrepared()
                // decides whether to play, stop or prepare the current stream.
                log.debug("already preparing stream, returning");
                return true;
            }
            // No preparing operation in progress.
            log.debug("set preparingStream to true");
            // Cleared by onPrepared, onError, or the posted task when it finds bufferingStopped.
            preparingStream = true;
            prepareStream();
        }

        return true;
    }

    /** Resumes playback from pause or idle */
    public final void resumeWithReason(String reason) {
        if (player == null || (!player.isPlaying() && !player.isPaused())) {
            log.debug("Replaying last item");

            // has been killed previously, so play current stream from scratch
            if (currentStream != null) {
                // startStream recreates the player if needed and runs the full focus, lock and
                // prepare sequence again.
                startStream(currentStream);
            }
        } else {
            if (pendingReason == null) {
                this.pendingReason = reason;
            }
            play();
        }
    }

    // Private stuff

    private void prepareStream() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The player is reset before each new data source; only then are the stream type
                // and source set again.
                player.resetPlayer(false);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                String url = currentStream.url;

                synchronized (MediaPlayerService.this) {
                    // A stop requested before the source was even set ends the preparation here;
                    // both flags are cleared, so onPrepared never runs for it and the next request
                    // starts clean.
                    if (bufferingStopped) {
                        // Playing has been stopped for some reason
                        bufferingStopped = false;
                        preparingStream = false;
                        return;
                    }
                }

                try {
                    player.setDataSource(url);
                    player.prepareAsync();
                } catch (Exception e) {
                    Log.main.error("%-E", e);
                    onError(player, 8800001, 0);
                }
            }
        });
    }

   /**
    * Stops buffering: the stream is stopped once prepared, and the service is scheduled to
    * shut down after the idle timeout.
    */
    public final void stopBuffering(String reason) {
        log.debug("stop buffering");
        pendingReason = reason;
        synchronized (this) {
            if (player == null) {
                return;
            }
            bufferingStopped = true;
        }

        // Buffering no longer needs the network to stay up, so the Wi-Fi lock is released now
        // rather than when the service stops.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        if (idleStopTask != null) {
            idleStopTask.cancel();
            idleStopTask = null;
        }
        idleStopTask = new TimerTask() {
            @Override
            public void run() {
                stopService();
            }
        };
        // If nothing starts playing within IDLE_TIMEOUT, stopService runs on the timer thread.
        timer.schedule(idleStopTask, IDLE_TIMEOUT);
        player.setState(PlayerState.STOPPED, true);
        updateNotification(false);
    }

    /**
     * stopService true removes the notification from the foreground but does not end the service;
     * the idle task scheduled below still stops it after IDLE_TIMEOUT.
     */
    public final void pauseWithReason(String reason, boolean stopService) {
        pendingReason = reason;
        if (player != null) {
            // In PREPARED state the player cannot be paused yet, so the request is turned into a
            // pending stop.
            if (player.state == PlayerState.PREPARED) {
                // Leave the media player running, but let onPrepared() know that playing
                // should not be started.
                stopBuffering(reason);
            } else {
                player.pause();

                // Remove the notification from the foreground if requested
                if (stopService) {
                    stopForeground(true);
                } else {
                    updateNotification(false);
                }
                if (idleStopTask != null) {
                    idleStopTask.cancel();
                    idleStopTask = null;
                }
                idleStopTask = new TimerTask() {
                    @Override
                    public void run() {
                        stopService();
                    }
                };
                timer.schedule(idleStopTask, IDLE_TIMEOUT);
            }
        }
    }

    /**
     * Expects a non-null player: playItem and resumeWithReason call it only after checking, and
     * onPrepared calls it for the player it just prepared.
     */
    public final void play() {
        if (idleStopTask != null) {
            idleStopTask.cancel();
            idleStopTask = null;
        }

        // A play request overrides an earlier stopBuffering, so onPrepared will start playback
        // instead of stopping.
        synchronized (this) {
            if (bufferingStopped) {
                // Stop keeping the player ready for action when it finishes buffering
                bufferingStopped = false;
            }
            // onPrepared calls play() again once preparation finishes, so returning here only
            // defers the start.
            if (preparingStream) {
                // Still preparing; onPrepared() will start playback
                return;
            }
        }
        player.start();
        updateNotification(false);
    }

    /**
     * Debounced through the timer: with delay true, two calls within 350 ms leave only the second
     * task to run. The task computes the playing flag under the service monitor, then builds the
     * notification asynchronously.
     */
    public final void updateNotification(boolean delay) {
        if (player == null) {
            return;
        }
        if (notificationTask != null) {
            notificationTask.cancel();
            notificationTask = null;
        }
        notificationTask = new TimerTask() {
            @Override
            public void run() {
                boolean playing = false;
                synchronized (MediaPlayerService.this) {
                    if (player == null) {
                        return;
                    }
                    // Preparing counts as playing unless a stop is pending; STARTED and PREPARED
                    // also count. Example: preparingStream true with bufferingStopped true gives
                    // playing false.
                    if ((preparingStream && !bufferingStopped) || player.state == PlayerState.STARTED ||
                            player.state == PlayerState.PREPARED) {
                        playing = true;
                    }
                }
                final AudioNotification audioNotification = new AudioNotification(false,
                        currentStream, playing);
                audioNotification.prepareNotification(getBaseContext()).subscribe(new SimpleSubscriber<Notification>() {
                    @Override
                    public void onNext(Notification notification) {
                        // startForeground with the notification's own id keeps the service in the
                        // foreground; the lock-screen client is refreshed with the same artwork.
                        startForeground(audioNotification.id, notification);
                        notifyLockscreen(currentStream, audioNotification.artwork);
                    }
                });
            }
        };
        // Runs on the shared timer thread, after 350 ms when delayed and otherwise as soon as the
        // thread is free.
        timer.schedule(notificationTask, delay ? 350 : 0);
    }

    /**
     * Stops the media player.
     * 
     * @param scheduleShutdown Should an idle timeout be scheduled to stop this service
     */
    private void stopPlayer(boolean scheduleShutdown) {
        log.debug("stopMediaPlayer");
        if (player != null && player.state != PlayerState.EMPTY && player.isPlaying()) {
            player.stop();
        }
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            // The lock is dropped here; setStream() creates and acquires a new one when needed.
            wifiLock = null;
        }
        if (scheduleShutdown) {
            if (idleStopTask != null) {
                idleStopTask.cancel();
                idleStopTask = null;
            }
            // The notification is refreshed before the idle task so it reflects the stopped player
            // while the service lingers.
            updateNotification(false);
            idleStopTask = new TimerTask() {
                @Override
                public void run() {
                    stopService();
                }
            };
            timer.schedule(idleStopTask, IDLE_TIMEOUT);
        } else {
            // Without a scheduled shutdown the service ends now, which also releases the player
            // and abandons audio focus.
            stopService();
        }
    }

    /**
     * Order matters: the foreground notification goes first, then any idle task, audio focus and
     * the player, and observers hear STOP_SERVICE before stopSelf is requested.
     */
    public final void stopService() {
        log.debug("stop service");
        stopForeground(true);
        if (idleStopTask != null) {
            idleStopTask.cancel();
            idleStopTask = null;
        }
        if (audioFocusHeld) {
            audioManager.abandonAudioFocus(this);
            audioFocusHeld = false;
        }
        if (player != null) {
            // Detaching the observer before release means state changes the player reports while
            // releasing no longer reach onNotify.
            player.observers.removeObserver(this);
            player.release();
            player = null;
        }

        // The PlaybackInfo prefers the feed item and section, falls back to the raw stream's URL,
        // title and image, and is null when neither is set; it is built only when someone is
        // listening.
        if (notifier.observerCount() > 0) {
            PlaybackInfo playbackInfo;
            if (item != null) {
                playbackInfo = new PlaybackInfo(item, section, resetReason);
            } else if (currentStream != null) {
                playbackInfo = new PlaybackInfo(currentStream.url, currentStream.title, currentStream.imageUrl, resetReason);
            } else {
                playbackInfo = null;
            }
            notifier.notifyObservers(MediaPlayerMessage.STOP_SERVICE, playbackInfo);
        }
        stopSelf();
        running = false;
    }

    /**
     * TimerTask.cancel stops a task that has not started yet; an update already running still
     * completes.
     */
    public final void cancelNotificationTask() {
        if (notificationTask != null) {
            notificationTask.cancel();
            notificationTask = null;
        }
    }

    /**
     * Cancelling the timer drops every pending notification and idle task, and clearing the
     * binder's service reference cuts off bound clients.
     */
    @Override
    public void onDestroy() {
        log.debug("MediaPlayerService being destroyed");
        running = false;
        stopService();
        if (notificationTask != null) {
            notificationTask.cancel();
            notificationTask = null;
        }
        timer.cancel();
        if (binder != null) {
            binder.service = null;
            binder = null;
        }
        notifier.clearObservers();

        // Pending prepare tasks are discarded before the looper quits, so no preparation runs
        // against a released player.
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
        handlerThread.quit();
        handler = null;
        handlerThread = null;

        // Undoes the registration made in onCreate, so media keys stop reaching the receiver.
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        if (remoteControlClient != null) {
            audioManager.unregisterRemoteControlClient(remoteControlClient);
        }
        super.onDestroy();
        log.debug("okay done destroying");
    }

    /**
     * Changes the current item without starting playback. currentStream becomes null when the item
     * has no audio URL of its own or on its first inline item; feedItem must be non-null because
     * createStream dereferences it.
     */
    public final void setCurrentItem(FeedItem feedItem, Section section) {
        item = feedItem;
        this.section = section;
        currentStream = createStream(feedItem);
    }

    /**
     * Finds the next appropriate item that can be autoplayed and starts playing it.
     *
     * @param isForward whether to go to the next or previous item in the list.
     * @param willAutoplay If true, do not wrap over the ends of the list.
     * @param reason The reason for playing the next item.
     */
    public final void playNext(boolean isForward, boolean willAutoplay, String reason) {
        log.debug("playNext Item %s - %s, currentSection %s", isForward, willAutoplay, section != null ? section.numericId : "null");
        if (currentStream != null) {
            this.pendingReason = reason;
        }
        if (section != null) {
            FeedItem nextAudioItem = null;
            Section currentSection = section;
            FeedItem audioItem = item;
            // Stays -1 when the current item is not in the section's list, in which case no next
            // item is found.
            int audioItemIndex = -1;
            // Example: three items, current index 2, forward with wrapping: the loop jumps to 0
            // and checks it, then 1, then index 2 itself, and ends on the next pass. As autoplay,
            // the index moves to 3, fails the bound check, and the loop ends with nothing found.
            boolean wrapOver = !willAutoplay;
            List<FeedItem> items = currentSection.items;
            if (audioItem != null && items != null) {
                // Find item in list
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).equals(audioItem)) {
                        audioItemIndex = i;
                        break;
                    }
                }
                if (audioItemIndex >= 0) {
                    boolean wrapping = false;
                    boolean found = false;
                    int currentItemIndex = audioItemIndex;
                    while (currentItemIndex >= 0 && currentItemIndex < items.size() && !found) {
                        // Wrapping happens once per search; the wrapping flag stops a second jump.
                        if (!wrapping && isForward && wrapOver && (currentItemIndex + 1) == items.size()) {
                            currentItemIndex = 0;
                            wrapping = true;
                        } else if (!wrapping && !isForward && wrapOver && currentItemIndex == 0) {
                            currentItemIndex = items.size() - 1;
                            wrapping = true;
                        } else if (wrapping && currentItemIndex == audioItemIndex) {
                            // Reached the same item after wrapping over: take it if playable, then give up
                            FeedItem startItem = items.get(currentItemIndex);
                            if (startItem.isAudio() && startItem.canAutoplay) {
                                nextAudioItem = startItem;
                            } else if (startItem.inlineItems != null && startItem.inlineItems.size() > 0
                                    && startItem.inlineItems.get(0).isAudio()
                                    && startItem.inlineItems.get(0).canAutoplay) {
                                nextAudioItem = startItem;
                            }
                            break;
                        } else if (isForward) {
                            currentItemIndex++;
                        } else {
                            currentItemIndex--;
                        }
                        // The bound check skips the step that ran off an end, such as index 3 in a
                        // three-item list, which then ends the loop.
                        if (currentItemIndex >= 0 && currentItemIndex < items.size()) {
                            log.debug("trying to find %s item %s - %s", isForward? "next": "previous", currentItemIndex, items.get(currentItemIndex));

                            if (items.get(currentItemIndex).isAudio() && items.get(currentItemIndex).canAutoplay) {
                                nextAudioItem = items.get(currentItemIndex);
                                found = true;
                            } else if (items.get(currentItemIndex).inlineItems != null
                                    && items.get(currentItemIndex).inlineItems.size() > 0) {
                                if (items.get(currentItemIndex).inlineItems.get(0).isAudio()
                                        && items.get(currentItemIndex).canAutoplay) {
                                    nextAudioItem = items.get(currentItemIndex);
                                    found = true;
                                }
                            }
                        }
                    }
                }
            }
            log.debug("found nextItem %s", nextAudioItem);
            // playItem with the next item builds a new stream, since it differs from the current
            // item.
            if (nextAudioItem != null) {
                FeedItem nextItem = nextAudioItem;
                playItem(nextItem, section, reason);
            } else {
                // true removes the foreground notification; the service itself ends only after the
                // idle timeout.
                pauseWithReason(pauseReasonPlaybackFinished, true);
            }
        } else {
            // Without a section there is no list to continue from, so the player stops and the
            // service ends immediately.
            pendingReason = pauseReasonPlaybackFinished;
            stopPlayer(false);
        }
    }

    /**
     * Builds the lock-screen client once, with a broadcast pending intent aimed at the media
     * button receiver, so its buttons arrive as the same media-button broadcasts as hardware keys.
     */
    private void notifyLockscreen(final AudioStream stream, Bitmap artwork) {
        if (this.player == null) {
            return;
        }
        if (this.remoteControlClient == null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(mediaButtonReceiver);

            this.remoteControlClient = new RemoteControlClient(PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
            audioManager.registerRemoteControlClient(this.remoteControlClient);
        }

        // Only PAUSED and STOPPED map to paused; every other state, including preparing, shows as
        // playing.
        int state = RemoteControlClient.PLAYSTATE_PLAYING;
        switch (player.state) {
            case PAUSED:
                state = RemoteControlClient.PLAYSTATE_PAUSED;
                break;
            case STOPPED:
                state = RemoteControlClient.PLAYSTATE_PAUSED;
                break;
        }
        this.remoteControlClient.setPlaybackState(state);
        this.remoteControlClient.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                        RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                        RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                        RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        // editMetadata(true) starts from empty metadata, so values from the previous stream do not
        // linger.
        this.remoteControlClient.editMetadata(true)
                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, stream.artist)
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, stream.title)
                .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, artwork)
                .apply();
    }
    
    // Event listeners
    
    @Override
    public void onPrepared(MediaPlayer mp) {
        synchronized (MediaPlayerService.this) {
            log.debug("prepared - %s - %s", currentStream.url, player.dataSource);

            preparingStream = false;

            if (bufferingStopped) {
                // Stop keeping the player ready for action when it finishes buffering
                bufferingStopped = false;
                stopPlayer(true);
            } else if (this.player.dataSource == null) {
                this.stopPlayer(false);
            // Only start playing if the prepared data source is the current stream
            } else if (this.player.dataSource != null && currentStream.url.equals(this.player.dataSource)) {
                // Just call play and let it decide what to do
                play();
            } else {
                preparingStream = true;
                prepareStream();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.playNext(true, true, playNextReasonAutoplayAfterPlaybackFinished);
    }
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        pendingReason = resetReason;
        synchronized (MediaPlayerService.this) {
            if (preparingStream) {
                preparingStream = false;
            }
        }
        notifier.notifyObservers(MediaPlayerMessage.PLAYER_ERROR, (extra));
        boolean handled = false;
        switch (what) {
            // After stopPlayer(false) the player is null, so the updateNotification call below
            // returns without doing anything.
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                log.debug("onError MEDIA_ERROR_SERVER_DIED %s - %s", what, extra);
                stopPlayer(false);
                handled = true;
                break;
            // Only logged, and handled stays false.
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: {
                log.debug("onError MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK %s - %s", what, extra);
                break;
            }
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            // The code that prepareStream passes after an exception joins the unknown-error path.
            case 8800001:
                log.debug("onError MEDIA_ERROR_UNKNOWN %s - %s", what, extra);
                if (player != null) {
                    player.reset();
                }
                handled = true;
                break;
        }
        
        stopForeground(true);
        updateNotification(false);

        if (idleStopTask != null) {
            idleStopTask.cancel();
            idleStopTask = null;
        }
        idleStopTask = new TimerTask() {
            @Override
            public void run() {
                stopService();
            }
        };
        timer.schedule(idleStopTask, IDLE_TIMEOUT);

        return handled;
    }
    
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                log.debug("onInfo MEDIA_INFO_UNKNOWN - %s - %s", what, extra);
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                log.debug("onInfo MEDIA_INFO_NOT_SEEKABLE - %s - %s", what, extra);
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                log.debug("onInfo MEDIA_INFO_METADATA_UPDATE - %s - %s", what, extra);
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                log.debug("onInfo MEDIA_INFO_BAD_INTERLEAVING - %s - %s", what, extra);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                log.debug("onInfo MEDIA_INFO_BUFFERING_START - %s - %s", what, extra);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                log.debug("onInfo MEDIA_INFO_BUFFERING_END - %s - %s", what, extra);
                break;
            case 703:
                log.debug("onInfo MEDIA_INFO_NETWORK_BANDWIDTH - %s - %s", what, extra);
                break;
            default:
                log.debug("onInfo DEFAULT - %s - %s", what, extra);
        }
        return false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // audio focus gained / lost by another app
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                log.debug("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                if (player.isPlaying()) {
                    player.setVolume(0.1f, 0.1f);
                }
                return;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                log.debug("AUDIOFOCUS_LOSS_TRANSIENT");
                if (player.isPlaying()) {
                    pauseWithReason(pauseReasonAudioFocusLost, false);
                }
                return;
            case AudioManager.AUDIOFOCUS_LOSS:
                log.debug("AUDIOFOCUS_LOSS");
                // Recorded before stopping so the reason survives for a later focus gain.
                this.pendingReason = pauseReasonAudioFocusLost;
                stopPlayer(false);
                return;
            case AudioManager.AUDIOFOCUS_GAIN:
                log.debug("AUDIOFOCUS_GAIN");
                // Audio focus is back, so resume playback if it was lost earlier
                if (player == null && currentStream != null) {
                    // Switch back to the latest item
                    if (item != null) {
                        // playItem builds a fresh player for the remembered item, since it was
                        // released when focus was lost.
                        playItem(item, section, prepareReasonAudioFocusRestored);
                    } else if (currentStream != null) {
                        startStream(currentStream);
                    }
                } else if (player != null) {
                    // Restores full volume after ducking, whether or not playback resumes.
                    player.setVolume(1.0f, 1.0f); // set volume to normal
                    if (!player.isPlaying()) {
                        // Only resume if playback was paused because audio focus was lost
                        if (pendingReason != null && pendingReason.equals(pauseReasonAudioFocusLost)) {
                            resumeWithReason(prepareReasonAudioFocusRestored);
                        }
                    }
                } else {
                    // No player and nothing to replay: shut down
                    this.stopPlayer(false);
                }
                return;
        }

    }

    @Override
    public final void onNotify(Object sender, Object updateObject, Object argument) {
        // actually, only the state of the FLMediaPlayer is relayed
        FLMediaPlayer player = (FLMediaPlayer) sender;
        PlayerState state = (PlayerState) updateObject;
        log.debug("notified in MediaPlayerService %s", state);
        notifier.notifyObservers(MediaPlayerMessage.PLAYERSTATE_CHANGED, state);
        if (state == PlayerState.ERROR) {
            onError(player, 0, 0);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        log.debug("MediaPlayerService has been bound by intent %s", intent);
        if (binder == null) {
            binder = new LocalBinder(this);
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Service.onUnbind returns false by default, so onRebind is not called when a client binds
        // again.
        log.debug("MediaPlayerService has been unbound by intent %s", intent);
        return super.onUnbind(intent);
    }

    // Helpers

    public final boolean isActive() {
        return player != null && (player.isPlaying() || preparingStream);
    }

    @SuppressWarnings("hiding")
    /**
     * A play/pause key: pauses what plays, otherwise resumes.
     */
    static void handleMediaButton(MediaPlayerService service, String reason) {
        // A paused, stopped or absent player takes the resume path, where resumeWithReason picks
        // between play() and a fresh startStream.
        if (service.player != null && service.player.isPlaying()) {
            service.pauseWithReason(reason, false);
        } else {
            service.resumeWithReason(reason);
        }
    }

    /**
     * Payloads sent with each message: PLAYERSTATE_CHANGED carries a PlayerState, SONG_CHANGED an
     * AudioStream, STOP_SERVICE a PlaybackInfo or null.
     */
    public static enum MediaPlayerMessage {
        PLAYERSTATE_CHANGED,
        SONG_CHANGED,
        STOP_SERVICE,
        PLAYER_ERROR // int extra is type of error
    }

    /**
     * Returns null when neither the item nor its first inline item has an audio URL. Metadata
     * comes from the item that holds the URL, with the artist falling back to a formatted "posted
     * by" string.
     */
    private AudioStream createStream(FeedItem item) {
        FeedItem feedItemWithAudio;
        if (item.audioURL == null) {
            if (item.inlineItems == null || item.inlineItems.size() <= 0 || item.inlineItems.get(0).audioURL == null) {
                return null;
            }
            // The audio does not have a dedicated item
            feedItemWithAudio = item.inlineItems.get(0);
        } else {
            feedItemWithAudio = item;
        }
        String artistString = feedItemWithAudio.artist;
        if (TextUtils.isEmpty(artistString)) {
            // see if we have a postedBy
            if (feedItemWithAudio.postedBy != null) {
                // The item's artist stays empty or null when there is no postedBy either.
                artistString = Format.format(getResources().getString(R.string.posted_by_format), feedItemWithAudio.postedBy);
            }
        }
        AudioStream stream = new AudioStream(feedItemWithAudio.getStrippedTitle(), artistString, feedItemWithAudio.audioURL);
        stream.description = feedItemWithAudio.description;
        // Only the small album-art URL is kept; the lock screen and notification use it as the
        // stream's image.
        stream.imageUrl = feedItemWithAudio.albumArtImage != null ? feedItemWithAudio.albumArtImage.smallURL : null;
        return stream;
    }

    /*
     * Routes two system broadcasts to the running MediaPlayerService through its static instance
     * field. The noisy-audio broadcast pauses playback. Media-button broadcasts are mapped by key code
     * to next, previous, pause, resume or the service's shared media-button handler. When no instance
     * is set, the intent is only logged.
     */

    public static class MusicIntentReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context ctx, Intent intent)
        {
            // Logged before any checks, so broadcasts that arrive with no live service still leave
            // a trace.
            MediaPlayerService.log.debug("intent received %s - %s - %s", intent, intent.getExtras(), intent.getAction());
            // These are two separate checks rather than an else-if, but an intent carries one action,
            // so at most one branch runs.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()))
            {
                // The instance is null when no service is alive, and the broadcast is then dropped
                // after logging.
                if (MediaPlayerService.instance != null)
                {
                    // true takes the notification out of the foreground as well as pausing;
                    // unplugging headphones does not resume later on its own.
                    MediaPlayerService.instance.pauseWithReason("audioBecomingNoisy", true);
                }
            }
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
            {
                if (MediaPlayerService.instance != null)
                {
                    // The pressed key arrives as a parcelable KeyEvent extra on the media-button
                    // intent.
                    KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    MediaPlayerService.log.debug("key event %s", event);
                    // Only key releases act, so one press, which arrives as a down event and an up
                    // event, triggers one command instead of two.
                    if (event.getAction() == KeyEvent.ACTION_UP)
                    {
                        // Key codes not listed below fall through the switch and are ignored.
                        switch (event.getKeyCode())
                        {
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                MediaPlayerService.log.debug("media button KEYCODE_MEDIA_NEXT");
                                // A first argument of true steps forward; the previous-track case
                                // below passes false to the same method.
                                MediaPlayerService.instance.playNext(true, false, "mediaButtonNext");
                                break;
                            // The headset hook and play/pause keys both go through handleMediaButton
                            // with the service and a reason tag, so their shared behavior lives there
                            // rather than here.
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                                MediaPlayerService.log.debug("media button KEYCODE_HEADSETHOOK");
                                MediaPlayerService.handleMediaButton(MediaPlayerService.instance, "headSetHook");
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                MediaPlayerService.log.debug("media button KEYCODE_MEDIA_PREVIOUS");
                                MediaPlayerService.instance.playNext(false, false, "mediaButtonPrevious");
                                break;
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                                MediaPlayerService.log.debug("media button KEYCODE_MEDIA_STOP");
                                // The stop key is handled like the pause key below: playback
                                // pauses and the notification leaves the foreground, and the
                                // service ends only after the idle timeout.
                                MediaPlayerService.instance.pauseWithReason("mediaButtonStop", true);
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                MediaPlayerService.log.debug("media button KEYCODE_MEDIA_PLAY_PAUSE");
                                MediaPlayerService.handleMediaButton(MediaPlayerService.instance, "mediaButtonPlayPause");
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                MediaPlayerService.log.debug("media button KEYCODE_MEDIA_PLAY");
                                // Unlike the play/pause toggle, this always resumes; on a playing
                                // player it reaches play(), which starts the player again.
                                MediaPlayerService.instance.resumeWithReason("mediaButtonPlay");
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                MediaPlayerService.log.debug("media button KEYCODE_MEDIA_PAUSE");
                                MediaPlayerService.instance.pauseWithReason("mediaButtonPause", true);
                                break;
                        }
                    }
                }
            }
        }
    }
}
