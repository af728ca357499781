/*
 * Plays one feed item's video from intent extras, choosing a path by the wrapped url in onStart.
 * Embed HTML goes into a WebView, and "h264" streams go into a VideoPlayerView with a
 * MediaController. YouTube links go to the YouTube app or YouTubePlayerActivity, and anything else
 * goes to the system viewer. Player callbacks size the view, remove the loading dialog with id 10,
 * and finish on completion or error. finish reports the accumulated active time, including time
 * reported back by child activities, under result code 3. onResume closes the activity when a
 * later resume finds that no in-app playback was set up.
 */
package flipboard.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import flipboard.app.R;
import flipboard.gui.FLWebView;
import flipboard.gui.VideoPlayerView;
import flipboard.gui.VideoTapListener;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;
import flipboard.util.YouTubeHelper;

import java.util.List;

public class VideoActivity extends FeedActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener {
    public static final Log videoLog = Log.get("video");
    public static final Log usageLog = Log.get("usage");
    /**
     * Static and shared by all instances; onStart refills it from the default display before
     * sizing the embed.
     */
    static DisplayMetrics displayMetrics = new DisplayMetrics();
    RelativeLayout landscapeLayout;
    WebView webView;
    /**
     * True from onCreate until onDestroy; onStart checks it before attaching the WebView.
     */
    boolean activityAlive;
    VideoPlayerView videoView;
    MediaController mediaController;
    /**
     * Video url resolved by the last onStart; a later onStart with the same url returns early
     * instead of reloading.
     */
    Uri videoUri;
    /**
     * Width and height as last reported by the player, 0 until then; onConfigurationChanged reuses
     * them.
     */
    int videoWidth;
    int videoHeight;
    long startTimeMillis;
    /**
     * Sum of the active times returned by child activities through onActivityResult, added into
     * the result in finish.
     */
    private long resultActiveTime;
    /**
     * Set only when the h264 path requests audio focus, so a non-null value means there is focus
     * to abandon.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private boolean firstResume = true;
    /**
     * Set only when the embed or h264 path finishes its setup; onResume reads it.
     */
    private boolean playbackStarted;
    private boolean fromSection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so that the view duration logged in onDestroy covers setup
        // as well.
        startTimeMillis = System.currentTimeMillis();
        // Window features have to be requested before any content is added, so this comes before
        // super.onCreate and the setContentView calls in onStart.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        activityAlive = true;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromSection = extras.getBoolean("fromSection");
            // Entry is logged only when the item was opened from a section; onDestroy pairs it
            // with logItemViewed under the same flag.
            if (fromSection) {
                final String source = extras.getString("source");
                DetailActivity.logItemEnter(currentItem, section, source);
            }
        }
    }

    /**
     * Left as a no-op so that the inherited orientation handling does nothing here.
     */
    @Override
    public final void applyOrientation() {
    }

    @Override
    public void onClick(View v) {
        // mediaController exists only on the h264 path; the controller is shown for 5 seconds, and
        // only while the activity is resumed and not finishing.
        if (!manager.isTilted() && mediaController != null && resumed && !isFinishing()) {
            mediaController.show(5000);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Audio focus is given back before leaving, matching the request made on the h264 path.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null && audioFocusListener != null) {
            am.abandonAudioFocus(audioFocusListener);
        }
        dismissVideo();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
		/* If the video won't perform then dismiss */
        videoLog.error("Error playing video: %d, %d", what, extra);
        dismissVideo();
        // Returning false tells MediaPlayer the error was not handled, which under its contract
        // also leads to the completion listener being called.
        return false;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // Either value can be 0 when the size is not known yet; the dialog then stays up until
        // onVideoSizeChanged reports positive sizes.
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();

        if (videoHeight > 0 && videoWidth > 0) {
            this.removeDialog(10);
        }

        mp.setOnVideoSizeChangedListener(VideoActivity.this);
        mediaController.setEnabled(true);
        mp.setScreenOnWhilePlaying(true);

        final Bundle extras = getIntent().getExtras();
        // extras is not null-checked here because this callback is wired only on the h264 path,
        // which onStart reaches after rejecting null extras.
        if (extras.getBoolean("should_loop")) {
            mp.setLooping(true);
        }

        if (videoView != null) {
            videoView.setVideoSize(videoWidth, videoHeight, getScreenOrientation());
            // Playback starts only once the player is prepared, after the view has been sized for
            // the current orientation.
            videoView.start();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		/* Store the new video size and lay the player out again */
        videoHeight = height;
        videoWidth = width;

        if (videoHeight > 0 && videoWidth > 0) {
            this.removeDialog(10);
        }

        // No null check on videoView: this listener is registered only from onPrepared, which runs
        // on the path that created videoView.
        videoView.setVideoSize(width, height, getScreenOrientation());
    }

    private void dismissVideo() {
        usageLog.debug("VideoActivity dismiss");
        finish();
    }

    @Override
    public void finish() {
        Intent resultIntent = new Intent();

        // Total active time is the stored time plus the running stretch since resumeTime, plus
        // child time. For example, 20000 ms stored, resumed 5000 ms ago and 3000 ms from a child
        // gives 28000.
        long result = activeTime;
        if (resumeTime > 0) {
            result += (System.currentTimeMillis() - resumeTime);
        }
        result += resultActiveTime;

        resultIntent.putExtra("extra_result_active_time", result);
        setResult(3, resultIntent);

        super.finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        final Bundle extras = getIntent().getExtras();

        // Without extras there is nothing to play, and the screen stays empty.
        if (extras == null) {
            return;
        }

        Uri mediaUri = (Uri) extras.get("uri");
        String videoEmbedHTML = extras.getString("videoEmbedHTML");
        int vWidth = 0;
        int vHeight = 0;
        // The size is used only when both keys are present; otherwise both stay 0 and the embed
        // path falls back to 640 by 480.
        if (extras.containsKey("width") && extras.containsKey("height")) {
            vWidth = extras.getInt("width");
            vHeight = extras.getInt("height");
        }

        if (mediaUri == null) {
            return;
        }

        // the service name is the host of the wrapping uri, not of the video url
        String mediaServiceName = mediaUri.getHost();
        // The actual video url is carried, encoded, in the "url" query parameter of the passed
        // uri.
        mediaUri = Uri.parse(Uri.decode(mediaUri.getQueryParameter("url")));

        // On the first start videoUri is null, so equals is false and setup proceeds.
        if (mediaUri.equals(videoUri)) {
			/* Same video as before; nothing to do. */
            return;
        }

        videoUri = mediaUri;
        final Uri finalVideoUri = videoUri;

        // Embed HTML is used for every host except those containing "youku.com", which fall
        // through to the checks below.
        if (videoEmbedHTML != null && !videoUri.getHost().contains("youku.com")) {

            try {
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                this.showDialog(10);
                webView = new FLWebView(VideoActivity.this);
                final WebSettings ws = webView.getSettings();
                ws.setJavaScriptEnabled(true);
                ws.setPluginState(WebSettings.PluginState.ON);
                webView.setWebViewClient(new VideoWebViewClient(this));
                webView.setWebChromeClient(new VideoWebChromeClient());

                setContentView(R.layout.video_landscape);
                landscapeLayout = (RelativeLayout) findViewById(R.id.video_landscape_layout);

                // Converts pixel width to density-independent units: for example, 1080 px at 480
                // dpi gives 1080 / 480 * 160 = 360.
                final float estimatedDpiWidth = displayMetrics.widthPixels / (float) displayMetrics.densityDpi * 160f;
                int width = (int) estimatedDpiWidth;

                if (vWidth == 0 || vHeight == 0) {
                    vWidth = 640;
                    vHeight = 480;
                }
                // Keeps the video's aspect ratio, multiplying before the integer division: 480 *
                // 360 / 640 = 270.
                int height = vHeight * width / vWidth;

                // The view is attached only while the activity is alive and only if it has no
                // parent yet, so it is never added twice.
                if (activityAlive && webView.getParent() == null) {
                    landscapeLayout.addView(webView);
                }
                // Width becomes 100% so the embed fills the layout, and height gets the computed
                // pixel value. The video url is the base URL, so relative references in the HTML
                // resolve against it.
                webView.loadDataWithBaseURL(
                        videoUri.toString(),
                        videoEmbedHTML
                                .replace("{width}px", "100%")
                                .replace("{height}px", Integer.toString(height) + "px")
                        , "text/html",
                        "utf-8",
                        null
                );
                playbackStarted = true;
            } catch (Exception e) {
                // On failure playbackStarted stays false, so the next resume finishes the
                // activity.
                VideoActivity.videoLog.error("%-E", e);
            }
        } else if ("h264".equals(mediaServiceName)) {
            // This branch is chosen by the host of the wrapping uri, captured before it was
            // replaced.
            this.showDialog(10);

            /* HLS streams are handed to an external player */
            if (finalVideoUri != null && finalVideoUri.toString().endsWith(".m3u8")) {
                Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
                mediaIntent.setDataAndType(finalVideoUri, "video/mp4");
                startActivity(mediaIntent);
                finish();
                return;
            }

            try {
                setContentView(R.layout.video_landscape);
                landscapeLayout = (RelativeLayout) findViewById(R.id.video_landscape_layout);
                final int blackColor = getResources().getColor(R.color.true_black);
                landscapeLayout.setBackgroundColor(blackColor);

                // Fixed 48 by 80 pixel layout params, vertically centred; the player is sized
                // separately through setVideoSize.
                final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(48, 80);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                // Tapping the player toggles the controller, but only while the activity is
                // resumed and not finishing.
                videoView = new VideoPlayerView(this, new VideoTapListener() {

                    @Override
                    public void onTouch() {
                        if (resumed && !isFinishing()) {
                            if (mediaController.isShowing()) {
                                mediaController.hide();
                            } else {
                                mediaController.show(5000);
                            }
                        }
                    }

                });
                landscapeLayout.addView(videoView, lp);
                // Puts the video surface above the window's own content.
                videoView.setZOrderOnTop(true);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
                videoView.setOnPreparedListener(this);
                videoView.setOnClickListener(this);

                // Both show overloads are wrapped so the controller never appears on a paused or
                // finishing activity, and any failure while showing it is logged instead of
                // thrown.
                mediaController = new MediaController(VideoActivity.this) {

                    @Override
                    public void show(int timeout) {
                        if (resumed && !isFinishing()) {
                            try {
                                super.show(timeout);
                            } catch (Throwable t) {
                                Log.main.warn("%-e", t);
                            }
                        }
                    }

                    @Override
                    public void show() {
                        if (resumed && !isFinishing()) {
                            try {
                                super.show();
                            } catch (Throwable t) {
                                Log.main.warn("%-e", t);
                            }
                        }
                    }

                };

                // The controller's buttons drive videoView and anchor to it; setVideoURI then
                // starts preparation, which ends in onPrepared.
                mediaController.setAnchorView(videoView);
                mediaController.setMediaPlayer(videoView);

                videoView.setMediaController(mediaController);
                videoView.setVideoURI(videoUri);

                // request audio focus before playback
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    // The listener ignores focus changes; it is kept in a field so the same object
                    // can be passed when abandoning focus.
                    audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                        @Override
                        public void onAudioFocusChange(int focusChange) {
                            // do nothing here, we only need to request focus
                        }
                    };
                    am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }
                playbackStarted = true;

            } catch (Exception ex) {
                videoLog.error("%-E", ex);
            }

        } else if (videoUri.getHost().indexOf("youtube.com") != -1) {
            // The video id is the first "v" query value; without one there is nothing to open, so
            // the activity finishes.
            List<String> paramValues = videoUri.getQueryParameters("v");
            String videoId = null;
            if (paramValues != null && !paramValues.isEmpty()) {
                videoId = paramValues.get(0);
            }
            if (videoId == null) {
                finish();
                return;
            }
            try {
                // State 1 opens the id through the vnd.youtube scheme and falls through to the
                // generic viewer if no app handles it. State 2 starts YouTubePlayerActivity with
                // request 101, whose reported active time onActivityResult adds. Any other state
                // uses the generic viewer.
                switch (YouTubeHelper.getState()) {
                    case 1:
                        // open the video in the YouTube app
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId)));
                            return;
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        Intent intent = new Intent(this, YouTubePlayerActivity.class);
                        intent.putExtra("youtube_video_id", videoId);
                        YouTubeHelper.log.debug("starting youtube player activity");
                        startActivityForResult(intent, 101);
                        return;
                }

                // otherwise let the system handle the video url
                Intent fallback = new Intent(Intent.ACTION_VIEW, videoUri);
                startActivity(fallback);
            } catch (Exception ex) {
                videoLog.error("%-E", ex);
            }

        } else {
            // Any other host goes to the system viewer; playbackStarted stays false, so returning
            // here finishes the activity.
            Intent fallback = new Intent(Intent.ACTION_VIEW, videoUri);
            startActivity(fallback);
        }
    }

    @Override
    protected void onResume() {
        usageLog.debug("VideoActivity onResume");
        super.onResume();
        // The first resume directly follows setup in onStart. On a later resume with no in-app
        // playback, for example after an external app played the video, the activity closes
        // instead of showing an empty screen.
        if (!firstResume && !playbackStarted) {
            finish();
        }
        // The WebView is resumed only under this store flag; onPause pauses it under the same
        // flag.
        if (FlipboardManager.isSamsungStore && webView != null) {
            webView.onResume();
        }
        firstResume = false;

        // Fullscreen is forced again on every resume.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private int getScreenOrientation() {
        Display getOrient = getWindowManager().getDefaultDisplay();
        // Compares display width and height: equal gives square, and for example 1080 by 1920
        // gives portrait.
        int orientation = getOrient.getWidth() == getOrient.getHeight() ?
                Configuration.ORIENTATION_SQUARE : getOrient.getWidth() < getOrient.getHeight() ?
                Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        return orientation;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Ids other than 10 get null.
        FLProgressDialog progressDialog = null;

        switch (id) {
            case 10:
                progressDialog =
                        new FLProgressDialog(VideoActivity.this, R.string.loading_video);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Removing rather than dismissing makes the next showDialog(10) build a
                        // fresh dialog.
                        removeDialog(10);
                    }
                });
                break;
        }

        return progressDialog;
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // After a configuration change the containers are laid out again, and the player is
        // resized with the stored video size for the new orientation.
        final View contentContainer = getContentContainer();
        if (contentContainer != null) {
            contentContainer.requestLayout();
            contentContainer.invalidate();
        }
        if (webView != null) {
            webView.requestLayout();
            webView.invalidate();
        }
        if (videoView != null) {
            videoView.setVideoSize(videoWidth, videoHeight, getScreenOrientation());
        }
    }

    @Override
    protected void onPause() {
        usageLog.debug("VideoActivity onPause");
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null && audioFocusListener != null) {
            am.abandonAudioFocus(audioFocusListener);
        }
        // Pausing the player is handed to manager.runInBackground instead of being done directly
        // before super.onPause.
        manager.runInBackground("VideoActivity:onPause", new Runnable() {
            @Override
            public void run() {
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        });
        if (FlipboardManager.isSamsungStore && webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        usageLog.debug("VideoActivity onPause");
        super.onBackPressed();
    }


    @Override
    public void onDestroy() {
        // The controller is hidden before the activity goes away.
        if (mediaController != null && mediaController.isShowing()) {
            mediaController.hide();
        }
        if (webView != null) {
            // Loading an empty page replaces the embed, which stops its content.
            webView.loadData("", "text/html", "utf-8");
        }

        // This duration runs from onCreate, so it includes time spent paused.
        float durationSec = (System.currentTimeMillis() - startTimeMillis) / 1000f;
        usageLog.info("VideoActivity item view duration (not video play duration) including inactive time: %s seconds", durationSec);
        usageLog.info("VideoActivity activeTime: %s seconds", activeTime / 1000.0);
        usageLog.info("VideoActivity: now-lastActivityTime (sec): %s ", (System.currentTimeMillis() - resumeTime) / 1000.0);

        if (fromSection) {
            // Logs the item as viewed, with the total time since onCreate, only for items opened
            // from a section.
            DetailActivity.logItemViewed(currentItem, section, false, 1, 1, System.currentTimeMillis() - startTimeMillis, null);
        }
        activityAlive = false;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from any request code with extras add their reported active time; a missing key
        // adds 0.
        if (data != null) {
            Bundle extra = data.getExtras();
            if (extra != null) {
                resultActiveTime += extra.getLong("extra_result_active_time", 0);
            }
        }
    }

    @Override
    public final String getScreenName() {
        return "item_video";
    }

}
