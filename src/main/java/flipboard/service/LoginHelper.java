package flipboard.service;

import android.app.Activity;
import android.content.Intent;

/**
 * Samsung account sign-in, through the Samsung account app on the device: the sign-in (with its terms) answers
 * request 100, and the signed-in user's token answers request 200, with the token and the account's API server.
 */
public final class LoginHelper {
    /** Whether the sign-in screens offer Samsung sign-in (where the Samsung account app is installed). */
    public static final boolean samsungLoginEnabled = true;
    static final String SAMSUNG_ACCOUNT_PACKAGE = "com.osp.app.signin";

    private LoginHelper() {
    }

    /** Asks the Samsung account app to sign the user in and to agree to its terms. */
    public static void startSamsungSignIn(Activity activity) {
        activity.startActivityForResult(samsungAccountIntent(activity, "com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT"), 100);
    }

    /** Asks the Samsung account app for the signed-in user's access token. */
    public static void requestSamsungToken(Activity activity) {
        activity.startActivityForResult(samsungAccountIntent(activity, "com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN"), 200);
    }

    private static Intent samsungAccountIntent(Activity activity, String action) {
        return new Intent(action).setPackage(SAMSUNG_ACCOUNT_PACKAGE).putExtra("mypackage", activity.getPackageName());
    }
}
