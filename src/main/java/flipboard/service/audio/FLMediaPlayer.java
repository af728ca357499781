/*
 * Wraps the platform MediaPlayer so its lifecycle is tracked in a state field and each change is
 * published to observers. Each lifecycle override calls super first and then setState, so
 * observers see a state only after the platform call returned without throwing. Duration and
 * position are read from the platform only in prepared, started, paused or stopped states, and are
 * 0 otherwise.
 */
package flipboard.service.audio;

import android.media.MediaPlayer;

import flipboard.toolbox.ValueObservable;

import java.io.IOException;

/**
 * MediaPlayer with some extensions to have some sane playback control going on
 */
public final class FLMediaPlayer extends MediaPlayer {

    /**
     * Holds the last path passed to setDataSource; resetPlayer sets it to null.
     */
    String dataSource;

    PlayerState state;

    /**
     * release sets this to null, so setState with notify true must not run after release.
     */
    ValueObservable<FLMediaPlayer, PlayerState, Object> observers = new ValueObservable<FLMediaPlayer, PlayerState, Object>(this);

    public FLMediaPlayer() {
        super();
        // The field initializer has already run, so observers exists here but is still empty when
        // CREATED is sent.
        setState(PlayerState.CREATED, true);
    }

    @Override
    public int getDuration() {
        // In CREATED or EMPTY the platform call is skipped and 0 is returned.
        if (isPrepared() || isPlaying() || isPaused() || isStopped()) {
            return super.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (isPrepared() || isPlaying() || isPaused() || isStopped()) {
            return super.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public void setDataSource(String path) throws IOException {
        this.dataSource = path;
        super.setDataSource(path);
    }

    /**
     * Resets the player, regardless of it's current state.
     *
     * @param notify If notify is true, observers will be notified.
     */
    public void resetPlayer(boolean notify) {
        // isPlaying is the state-based override, so stop is only called when the tracked state is
        // STARTED.
        if (isPlaying()) {
            super.stop();
        }
        dataSource = null;
        super.reset();
        // With notify false, the state still becomes EMPTY but observers are not told.
        setState(PlayerState.EMPTY, notify);
    }

    @Override
    public void reset() {
        resetPlayer(true);
    }

    @Override
    public void start() {
        super.start();
        setState(PlayerState.STARTED, true);
    }

    @Override
    public void pause() {
        super.pause();
        setState(PlayerState.PAUSED, true);
    }

    @Override
    public void stop() {
        super.stop();
        setState(PlayerState.STOPPED, true);
    }

    @Override
    public void release() {
        // EMPTY is announced before observers is dropped, so it is the last state observers
        // receive.
        setState(PlayerState.EMPTY, true);

        MediaPlayerService.log.debug("releasing the MediaPlayer, observer count %s", observers.observerCount());
        observers = null;
        super.release();
    }

    @Override
    public void prepare() throws IOException {
        super.prepare();
        setState(PlayerState.PREPARED, true);
    }

    @Override
    public void prepareAsync() {
        super.prepareAsync();
        setState(PlayerState.PREPARED, true);
    }

    /**
     * Always records the state. Observers are notified only when notify is true.
     */
    public void setState(PlayerState state, boolean notify) {
        this.state = state;
        // notify observers if allowed
        if (notify) {
            observers.notifyObservers(state, null);
        }
    }

    private boolean isStopped() {
        return state == PlayerState.STOPPED;
    }

    @Override
    public boolean isPlaying() {
        // Answers from the tracked state, not the platform query, so it changes exactly when
        // start, pause, stop, reset or release run.
        return state == PlayerState.STARTED;
    }

    public boolean isPaused() {
        return state == PlayerState.PAUSED;
    }

    public boolean isPrepared() {
        return state == PlayerState.PREPARED;
    }

    /**
     * The lifecycle states of the platform player that this class tracks.
     */
    public enum PlayerState {
        CREATED, EMPTY, PREPARED, STARTED, PAUSED, STOPPED, ERROR
    }
}
