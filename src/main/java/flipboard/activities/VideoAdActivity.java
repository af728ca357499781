/*
 * Plays a video ad full screen from the "url" intent extra and reports its metrics. onCreate reads
 * the URL and the optional metric values; onStart builds the player, media controller and
 * audio-focus request each time the activity starts; onPrepared starts playback once the player
 * knows its size. Progress callbacks and completion feed reportImpressions, which logs each
 * quarter-point impression at most once, and completion or an error finishes the activity. finish
 * sends the watched duration if playback ever started and always returns the accumulated active
 * time to the caller.
 */
package flipboard.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.VideoPlayerView;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;
import flipboard.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoAdActivity extends FeedActivity implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener {

    /**
     * Dialog id for the loading spinner. VideoAdActivity$1 removes the same id, 10, when the
     * dialog is cancelled.
     */
    private static final int VIDEO_PROGRESS = 10;

    /**
     * Ad metric hooks read from the "impressionValues" extra. When this is null, impressions and
     * playback duration are never sent, but playback still runs.
     */
    private Ad.MetricValues metricValues;

    public static final Log videoLog = Log.get("video");

    private String videoUrl;
    VideoPlayerView videoView;
    MediaController mediaController;
    /**
     * Set only when onStart finishes building the player without an exception. While it stays
     * false, any resume after the first one finishes the activity.
     */
    private boolean viewReady;
    private boolean firstResume = true;
    private int videoWidth;
    private int videoHeight;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Becomes true once onPrepared starts playback. finish sends the watched-time metric only when
     * this is true.
     */
    private boolean videoPrepared = false;

    /**
     * One flag per quarter of playback: index 0 to 4 stand for 0, 25, 50, 75 and 100 percent. Each
     * impression is logged at most once, even when progress and completion callbacks overlap.
     */
    private final AtomicBoolean[] impressionReported = new AtomicBoolean[5];

    /**
     * Lets the progress listener in VideoAdActivity$3 reach the private reportImpressions.
     */
    static void onVideoProgress(VideoAdActivity activity, int percentage) {
        activity.reportImpressions(percentage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // getExtras() is used directly, so the starting intent must carry extras.
        this.videoUrl = getIntent().getExtras().getString("url");
        metricValues = getIntent().getExtras().getParcelable("impressionValues");
        // A missing metrics bundle is only logged. Playback goes ahead without impression or
        // duration reporting.
        if (metricValues == null) {
            UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "video_activity_has_null_metric_values");
        }
        if (videoUrl == null) {
            videoLog.severe("No URL given");
            getString(R.string.compose_url_shorten_error);
            FlipboardManager.noopInit();
            finish();
        }
        // The flags are created here, so reportImpressions must not run before onCreate.
        for (int i = 0; i < impressionReported.length; i++) {
            impressionReported[i] = new AtomicBoolean();
        }
    }

    @Override
    public final String getScreenName() {
        return "video_ad";
    }

    @Override
    public final void applyOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * Shows the controller for 5000 ms only when the device is not tilted, a controller exists,
     * and the activity is resumed and not finishing.
     */
    @Override
    public void onClick(View v) {
        // add controller to view click
        if (!manager.isTilted() && mediaController != null && resumed && !isFinishing()) {
            mediaController.show(5000);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Audio focus taken in onStart is given back before the last impressions are sent and the
        // activity closes.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        // report remaining impressions
        reportImpressions(100);
        dismiss();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Any playback error ends the activity. finish still reports watched time if playback had
        // started.
        videoLog.error("Error playing video ad: %d, %d", what, extra);
        dismiss();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The dialog is removed only once both dimensions are known. A 0 size leaves it up until
        // onVideoSizeChanged reports a real size.
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();
        if (videoHeight > 0 && videoWidth > 0) {
            removeDialog(VIDEO_PROGRESS);
        }

        // Later size changes go to onVideoSizeChanged, so the view rescales.
        mp.setOnVideoSizeChangedListener(this);
        mediaController.setEnabled(true);
        mp.setScreenOnWhilePlaying(true);
        // videoPrepared is set only when the view exists, so finish reads watched time only from a
        // view that was started.
        if (videoView != null) {
            videoView.setVideoSize(videoWidth, videoHeight, getScreenOrientation());
            videoView.start();
            videoPrepared = true;
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Stores the new size so onConfigurationChanged can rescale with it after a rotation.
        videoHeight = height;
        videoWidth = width;
        if (videoHeight > 0 && videoWidth > 0) {
            removeDialog(VIDEO_PROGRESS);
        }
        // when size of video changes, scale appropriately
        videoView.setVideoSize(width, height, getScreenOrientation());
    }

    private void dismiss() {
        // Completion and error exits both pass through here, so they are logged before finish
        // runs.
        usageLog.debug("VideoAdActivity dismiss");
        finish();
    }

    /**
     * Every exit path, including back, completion and errors, reaches this method, so metrics and
     * the result are set before the activity closes.
     */
    @Override
    public void finish() {
        // only report metrics if video played
        if (this.videoPrepared && metricValues != null) {
            long watchedDuration = videoView.getTotalWatchedTime();
            FLAdManager.logAdMetric(metricValues.playback_duration, watchedDuration);
        }
        // pass the active time back to the caller
        Intent resultIntent = new Intent();
        // Active time is the stored activeTime plus the current resumed stretch when resumeTime is
        // set. For example, 4000 ms stored and a resume 2500 ms ago give 6500.
        long total = activeTime;
        if (resumeTime > 0) {
            total += System.currentTimeMillis() - resumeTime;
        }
        resultIntent.putExtra("extra_result_active_time", total);
        // The caller receives result code 3, with the total under "extra_result_active_time".
        setResult(3, resultIntent);
        super.finish();
    }

    /**
     * Runs on every start, so returning to the activity rebuilds the layout, player and controller
     * and shows the loading dialog again.
     */
    @Override
    public void onStart() {
        usageLog.debug("VideoAdActivity onStart");
        super.onStart();
        Uri videoUri = Uri.parse(videoUrl);
        // landscape only on phones
        if (FlipboardApplication.instance.isPhone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // The loading dialog goes up before setup. It is removed by onPrepared or
        // onVideoSizeChanged once the size is known, or when the user cancels it.
        showDialog(VIDEO_PROGRESS);
        try {
            setContentView(R.layout.video_landscape);
            RelativeLayout landscapeLayout = (RelativeLayout) findViewById(R.id.video_landscape_layout);
            landscapeLayout.setBackgroundColor(getResources().getColor(R.color.true_black));
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(48, 80);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The tap listener toggles the controller, and the progress listener feeds
            // reportImpressions.
            videoView = new VideoPlayerView(this, new VideoAdActivity$2(this), new VideoAdActivity$3(this));
            landscapeLayout.addView(videoView, relativeLayoutParams);
            videoView.setZOrderOnTop(true);
            // The listeners are attached before setVideoURI below, so they are in place when
            // loading starts.
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnPreparedListener(this);
            videoView.setOnClickListener(this);
            // VideoAdActivity$4 is a MediaController that will not show unless the activity is
            // resumed and not finishing.
            mediaController = new VideoAdActivity$4(this, this);
            mediaController.setAnchorView(videoView);
            // The video view is the controller's playback target, and the controller is attached
            // back to the view.
            mediaController.setMediaPlayer(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(videoUri);
            // request audio focus for playback
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // The focus listener takes no action. It is kept so onPause and onCompletion can
                // abandon focus with the same object.
                audioFocusListener = new VideoAdActivity$5(this);
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            viewReady = true;
        } catch (Exception ex) {
            videoLog.error("%-E", ex);
        }
    }

    @Override
    protected void onResume() {
        usageLog.debug("VideoAdActivity onResume");
        super.onResume();
        // The first resume never finishes the activity. A later one does when onStart's setup
        // failed.
        if (!firstResume && !viewReady) {
            finish();
        }
        firstResume = false;
        // Full screen is forced again on every resume.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Return the orientation of the display
     */
    private int getScreenOrientation() {
        // Compares display width and height: 1080 by 1920 gives portrait, 1920 by 1080 gives
        // landscape, and equal sides give square.
        Display getOrient = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        getOrient.getSize(size);
        int orientation;
        if (size.x == size.y) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (size.x < size.y) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        FLProgressDialog dialog = null;
        // Ids other than VIDEO_PROGRESS get a null dialog.
        switch (id) {
            case VIDEO_PROGRESS:
                dialog = new FLProgressDialog(this, R.string.loading_video);
                // Cancelling only removes the dialog; the player setup keeps going.
                dialog.setOnCancelListener(new VideoAdActivity$1(this));
                break;
        }
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation the content is laid out again, then the video is rescaled with the last
        // known size.
        View contentContainer = getContentContainer();
        if (contentContainer != null) {
            contentContainer.requestLayout();
            contentContainer.invalidate();
        }
        if (videoView != null) {
            // resize video display
            videoView.setVideoSize(videoWidth, videoHeight, getScreenOrientation());
        }
    }

    @Override
    protected void onPause() {
        usageLog.debug("VideoAdActivity onPause");
        // Focus is released right away, while the pause itself is handed to
        // manager.runInBackground through VideoAdActivity$6.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        manager.runInBackground("VideoAdActivity:onPause", new VideoAdActivity$6(this));
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        usageLog.debug("VideoAdActivity onPause");
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // A showing controller is hidden before the activity is torn down.
        if (mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            }
        }
        super.onDestroy();
    }

    private void reportImpressions(int progress) {
        // Rounds progress down to a multiple of 25 and turns it into an index. For example, 60
        // gives 2.4, floor 2, so 50 and index 2; 100 gives index 4.
        int impressionPercentage = (int) (Math.floor(Math.abs(progress / 25.0)) * 25.0);
        // check each segment up to current segment
        for (int i = impressionPercentage / 25; i >= 0; i--) {
            // Set flags always form a run starting at index 0, because each call marks downward
            // until it meets a set flag. So the first set flag means every lower one is set too.
            if (!impressionReported[i].getAndSet(true)) {
                if (metricValues != null) {
                    FLAdManager.logAdEvent(metricValues.getImpressionForPosition(i));
                }
            } else {
                return; // no need to continue
            }
        }
    }
}
