/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player; the YouTube service cannot be reached here, so it reports itself missing):
 * checks for the player service.
 */
package com.google.android.youtube.player;

import android.content.Context;

public final class YouTubeApiServiceUtil {

    private YouTubeApiServiceUtil() {
    }

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return YouTubeInitializationResult.SERVICE_MISSING;
    }
}
