/*
 * Receives the alarm broadcast that ScheduledNotification sets and cancels the notification named
 * by extra_notification_id, ignoring intents without a non-negative id.
 */
package flipboard.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationExpirationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("extra_notification_id", -1);

        if (notificationId>=0) {
            BaseNotification.cancel(context, notificationId);
        }
    }
}
