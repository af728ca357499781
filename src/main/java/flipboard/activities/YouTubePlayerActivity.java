/*
 * Plays the YouTube video named by the "youtube_video_id" extra in a player fragment hosted in the
 * activity's fragment container. Once the player has initialized, the callbacks load the video or,
 * on failure, log it, show a failure toast and finish. The finish override sets the result on
 * every path, including the early exit for a missing id.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.util.YouTubeHelper;

/**
 * Plays the YouTube video of the "youtube_video_id" extra in the YouTube player, and reports the
 * time it was active back to the activity that started it.
 */
public class YouTubePlayerActivity extends FlipboardActivity implements YouTubePlayer.OnInitializedListener {
    String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        videoId = getIntent().getStringExtra("youtube_video_id");
        // A missing id ends the activity right away, but the overridden finish still sets a result
        // with the active time.
        if (videoId == null) {
            finish();
            return;
        }
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a second player.
        if (savedInstanceState == null) {
            YouTubePlayerSupportFragment player = YouTubeHelper.createPlayer(this);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, player, "youtube_player").commit();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its own state, so only a fresh one is told to load the video.
        if (!wasRestored) {
            player.loadVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        YouTubeHelper.log.warn("youtube player failed to start: %s", result);
        ProgressToast.showFailure(this, getString(R.string.audio_error_title_unable_to_play_item));
        finish();
    }

    @Override
    public void finish() {
        // Adds the span since resumeTime when it is positive. For example, activeTime 5000 ms with
        // a resume 2000 ms ago reports 7000 ms.
        long activeTime = this.activeTime;
        if (resumeTime > 0) {
            activeTime += System.currentTimeMillis() - resumeTime;
        }
        Intent intent = new Intent();
        intent.putExtra("extra_result_active_time", activeTime);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public final String getScreenName() {
        return "youtube_player";
    }
}
