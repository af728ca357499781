/*
 * Stand-in for the Samsung account sign-in (a host service on Samsung devices, reached through the
 * Samsung account app, which cannot be had here). Samsung sign-in is off, so the sign-in screens
 * never offer it; asked anyway, it tells the user it is not available.
 */
package flipboard.service;

import android.app.Activity;
import android.widget.Toast;

import flipboard.util.Log;

public final class LoginHelper {
    /** Whether the sign-in screens offer Samsung sign-in. */
    public static final boolean samsungLoginEnabled = false;

    private LoginHelper() {
    }

    /** Asks the Samsung account app to sign the user in (answer: request 100). */
    public static void startSamsungSignIn(Activity activity) {
        notAvailable(activity);
    }

    /** Asks the Samsung account app for the signed-in user's token (answer: request 200). */
    public static void requestSamsungToken(Activity activity) {
        notAvailable(activity);
    }

    private static void notAvailable(Activity activity) {
        Log.main.info("Samsung sign-in is not available");
        Toast.makeText(activity, "Samsung sign-in is not available", Toast.LENGTH_SHORT).show();
    }
}
