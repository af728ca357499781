/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player; the YouTube service cannot be reached here, so it reports itself missing):
 * the player: its initialization listener, and loading a video once it is initialized.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
