/*
 * Stand-in for HockeySDK's ExceptionHandler (net.hockeyapp.android; crash reporting is a host
 * service that cannot be reached here): a caught exception is written, with the listener's user id
 * and description, to the device log instead of being queued for upload.
 */
package net.hockeyapp.android;

import android.util.Log;

public final class ExceptionHandler {

    private static final String TAG = "HockeyApp";

    private ExceptionHandler() {
    }

    public static void saveException(Throwable exception, CrashManagerListener listener) {
        StringBuilder report = new StringBuilder("Caught exception (not uploaded)");
        if (listener != null) {
            String userId = listener.getUserID();
            if (userId != null) {
                report.append("\nUser: ").append(userId);
            }
            String description = listener.getDescription();
            if (description != null) {
                report.append("\nDescription: ").append(description);
            }
        }
        Log.w(TAG, report.toString(), exception);
    }
}
