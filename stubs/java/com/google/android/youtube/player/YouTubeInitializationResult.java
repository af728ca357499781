/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player; the YouTube service cannot be reached here, so it reports itself missing):
 * whether the player service can be used.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING
}
