package flipboard.activities;

import android.text.format.DateUtils;

/**
 * Time labels and seek positions of the audio player.
 */
final class TimeFormat {

    /** A play time in milliseconds as "MM:SS", or "H:MM:SS" past an hour. */
    static String formatDuration(long millis) {
        return DateUtils.formatElapsedTime(millis / 1000L);
    }

    /** The position in milliseconds that a seek bar value (0 to 100) stands for in a track of the given duration. */
    static int scaleToPercent(int percent, int duration) {
        return (int) ((long) duration * percent / 100L);
    }
}
