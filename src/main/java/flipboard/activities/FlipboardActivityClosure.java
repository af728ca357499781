/*
 * Broadcast receiver bound to one activity: for any intent it receives, it logs the QUIT message
 * and finishes that activity. It does not inspect the intent, so the broadcasts that reach it
 * depend only on how it is registered.
 */
package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FlipboardActivityClosure extends BroadcastReceiver {
    final FlipboardActivity activity;

    FlipboardActivityClosure(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        FlipboardActivity.activitiesLog.info("Received QUIT broadcast in %s", activity);
        activity.finish();
    }
}
