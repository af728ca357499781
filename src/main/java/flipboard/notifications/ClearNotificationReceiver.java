/*
 * Reads extra_clear_id, or -1 when the extra is absent, and passes it to
 * NotificationHelper.dismiss, which removes the cached entry and cancels the notification.
 */
package flipboard.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ClearNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("extra_clear_id", -1);
        NotificationHelper.dismiss(context, notificationId);
    }
}
