/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player; the YouTube service cannot be reached here, so it reports itself missing):
 * the player fragment; initializing it reports SERVICE_MISSING to the listener.
 */
package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationFailure(this, YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getContext()));
    }
}
