/*
 * Stand-in for the Helpshift support SDK (com.helpshift, not served; a host service):
 * the SDK's push hooks. The support service cannot be reached here, so the device token goes
 * nowhere and support's push messages are logged and dropped.
 */
package com.helpshift;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class Core {
    private static final String TAG = "Helpshift";

    private Core() {
    }

    public static void registerDeviceToken(Context context, String token) {
    }

    public static void handlePush(Context context, Intent intent) {
        Log.i(TAG, "push message dropped: no support service");
    }
}
