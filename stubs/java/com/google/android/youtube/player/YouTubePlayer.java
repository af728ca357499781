/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player; the YouTube service cannot be reached here, so it reports itself missing):
 * the player; only its initialization listener is used.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
