/*
 * Plays a video in a view whose measured size comes only from setVideoSize, forwards each touch to
 * a VideoTapListener, and times playback when a ProgressListener is given. In that case start()
 * reads the duration, starts a 400 ms progress loop on the handler and opens a timing period.
 * pause(), the start of a seek-bar drag and getTotalWatchedTime close the period into
 * accumulatedWatchedTime, and the end of a drag opens a new one; a playStartTime of 0 means no
 * period is open.
 */
package flipboard.gui;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

import flipboard.app.FlipboardApplication;

/**
 * A simple VideoView descendant that reports when there are touch events, and sizes itself to a
 * size that a calling function specifies.
 */
public final class VideoPlayerView extends VideoView {
    // Default video sizes to use if the caller doesn't specify a size.
    int videoWidth = 480;
    int videoHeight = 360;

    /**
     * Start of the current playing period, or 0 while not timing. Finished periods are added to
     * accumulatedWatchedTime.
     */
    long playStartTime;
    private long accumulatedWatchedTime;
    /**
     * Stays -1 until start() reads it with a progress listener set; it is the divisor for the
     * progress percentage and the cap on the watched time.
     */
    private int duration = -1;

    public VideoTapListener touchListener;
    public ProgressListener progressListener;

    /**
     * Bound to the looper of the thread that constructs the view, so progress reports run on that
     * thread.
     */
    private final Handler handler = new Handler();
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            reportProgress();
        }
    };


    public VideoPlayerView(Context context, VideoTapListener touchListener) {
        this(context, touchListener, null);
    }

    public VideoPlayerView(Context context, VideoTapListener listener, ProgressListener progressListener) {
        super(context);
        this.touchListener = listener;
        this.progressListener = progressListener;
    }

    /**
     * Sizes the video view from the video's dimensions and the screen size.
     *
     * @param displayMode 2 fits the video into the whole screen; any other value uses the screen's
     *                    shorter side as the width and keeps the video's aspect ratio
     */
    public void setVideoSize(int width, int height, int displayMode) {
        // A zero dimension would divide by zero below, so the call returns early and the previous
        // size is kept.
        if (width == 0 || height == 0) {
            return;
        }

        if (displayMode == 2) {
            int minScreenSize = Math.min(FlipboardApplication.instance.screenWidth, FlipboardApplication.instance.screenHeight);
            int maxScreenSize = Math.max(FlipboardApplication.instance.screenWidth, FlipboardApplication.instance.screenHeight);

            // Compares the ratios width/height and max/min by cross-multiplying in integers.
            // Example on a 1080x1920 screen: a 400x100 video gives 432000 > 192000 and becomes
            // 1920x480, while a 720x1280 video gives 777600 < 2457600 and becomes 607x1080.
            if (width * minScreenSize > height * maxScreenSize) {
                // If the video is wider than the screen ratio just make the width equal to the screen width.
                videoWidth = maxScreenSize;
                videoHeight = (maxScreenSize * height) / width;
            } else {
                // If the video is taller then make the height equal to the screen height.
                videoWidth = (minScreenSize * width) / height;
                videoHeight = minScreenSize;
            }
        } else {
            // Example on the same screen: a 1280x720 video becomes 1080 wide and 1080*720/1280 =
            // 607 high.
            videoWidth = Math.min(FlipboardApplication.instance.screenWidth, FlipboardApplication.instance.screenHeight);
            videoHeight = (videoWidth * height) / width;
        }
        // Fixes the surface buffer size; requestLayout then runs onMeasure, which reports
        // videoWidth and videoHeight.
        getHolder().setFixedSize(videoWidth, videoHeight);

        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Notify the listener; the event itself is not consumed.
        touchListener.onTouch();
        // super is not called, so VideoView's own touch handling does not run.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always take the size chosen in setVideoSize.
        setMeasuredDimension(videoWidth, videoHeight);
    }

    /**
     * Starts playing the video and, if there is a progress listener, starts reporting progress and
     * timing the watched time.
     */
    @Override
    public void start() {
        // The guard keeps a repeated start() from overwriting an open timing period or starting a
        // second progress loop.
        if (!isPlaying()) {
            super.start();
            if (progressListener != null) {
                duration = getDuration();
                reportProgress();
                playStartTime = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * Pause the video and record the watched time so that paused time is not counted.
     */
    @Override
    public void pause() {
        super.pause();
        accumulateWatchedTime();
    }

    /**
     * Adds the current period to accumulatedWatchedTime and leaves playStartTime at 0 so that we
     * don't count the paused time as time watching the video.
     */
    void accumulateWatchedTime() {
        if (playStartTime != 0) {
            // Example: a period opened at elapsed 10000 ms and closed at 25000 adds 15000; a
            // second close adds nothing because playStartTime is then 0.
            accumulatedWatchedTime += SystemClock.elapsedRealtime() - playStartTime;
            playStartTime = 0;
        }
    }

    /**
     * Returns the total watched time, capped at the video's duration.
     */
    public long getTotalWatchedTime() {
        // Closing the period leaves playStartTime at 0, so playback after this call is untimed
        // until playStartTime is set again.
        accumulateWatchedTime();
        // Example: a duration of 60000 with 61200 accumulated returns 60000.
        return Math.min(duration, accumulatedWatchedTime);
    }

    /**
     * Sets the controller and listens to its seek bar so that seeking isn't counted as watched time.
     */
    @Override
    public void setMediaController(MediaController controller) {
        super.setMediaController(controller);

        // Finds the platform MediaController's progress bar by its framework resource name, since
        // the controller has no public accessor for it.
        SeekBar seekBar = (SeekBar) controller.findViewById(getResources().getIdentifier("mediacontroller_progress", "id", "android"));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            // When the user starts tapping on the seek bar, make sure we don't start timing the time spent in here.
            public void onStartTrackingTouch(SeekBar seekBar) {
                accumulateWatchedTime();
            }

            // But when they start watching the video again, restart the timer.
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isPlaying()) {
                    playStartTime = SystemClock.elapsedRealtime();
                }
            }
        });
    }

    /**
     * If the video is playing, reports its progress as a percentage, and then schedules another
     * report 400 ms in the future.
     */
    void reportProgress() {
        // Returning here once playback has stopped ends the repeating loop; a later start() begins
        // a new one.
        if (!isPlaying() || progressListener == null) {
            return;
        }

        // Example: position 30000 of a 120000 ms video gives 3000000/120000 = 25; integer division
        // truncates, so 29999 gives 24.
        progressListener.onProgress((getCurrentPosition() * 100) / duration);
        handler.postDelayed(progressRunnable, 400);
    }
}
