/*
 * Stand-in for the Helpshift support SDK (com.helpshift, not served; a host service):
 * the entry points to the FAQ and conversation screens. The support service cannot be reached
 * here, so they open nothing and only log.
 */
package com.helpshift.support;

import android.app.Activity;
import android.util.Log;

public final class Support {
    private static final String TAG = "Helpshift";

    private Support() {
    }

    public static void showFAQs(Activity activity) {
        Log.i(TAG, "FAQs not shown: no support service");
    }

    public static void showConversation(Activity activity) {
        Log.i(TAG, "conversation not opened: no support service");
    }
}
