/*
 * Reports whether YouTube playback is possible and creates player fragments. isAvailable and
 * getState both call checkState, which probes once and caches the answer. It checks the player API
 * service first, then whether the YouTube app package is installed.
 */
package flipboard.util;

import android.content.pm.PackageManager;

import com.google.android.youtube.player.YouTubeInitializationResult;

import flipboard.app.FlipboardApplication;

public final class YouTubeHelper {

    public static final Log log = Log.get("youtube");
    // -1: not checked yet, 0: YouTube app missing, 1: app installed but player unavailable, 2: player available
    private static int state = -1;

    public static boolean isAvailable() {
        checkState();
        return state == 2;
    }

    public static int getState() {
        checkState();
        return state;
    }

    private static void checkState() {
        // Once state leaves -1 it is never recomputed, so later changes in the process, such as
        // installing the app, go unseen.
        if (state == -1) {
            if (com.google.android.youtube.player.YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(FlipboardApplication.instance).equals(YouTubeInitializationResult.SUCCESS)) {
                // official player available
                state = 2;
            } else {
                PackageManager pm = FlipboardApplication.instance.getPackageManager();
                try {
                    // Only whether this throws matters; the returned package info is discarded.
                    pm.getPackageInfo("com.google.android.youtube", PackageManager.GET_ACTIVITIES);
                    state = 1;
                } catch (PackageManager.NameNotFoundException e) {
                    state = 0;
                }
            }
        }
    }

    public static com.google.android.youtube.player.YouTubePlayerSupportFragment createPlayer(com.google.android.youtube.player.YouTubePlayer.OnInitializedListener listener) {
        com.google.android.youtube.player.YouTubePlayerSupportFragment youTubePlayer = com.google.android.youtube.player.YouTubePlayerSupportFragment.newInstance();
        // Initialization finishes asynchronously; success or failure reaches the caller through
        // listener.
        youTubePlayer.initialize("YOUR_YOUTUBE_DEVELOPER_KEY", listener);
        return youTubePlayer;
    }
}
