/*
 * Wraps another notification so it is posted now and cancelled by an alarm. The wrapper reuses the
 * wrapped notification's id and build, and its show adds an RTC alarm that broadcasts to
 * NotificationExpirationReceiver with that id.
 */
package flipboard.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import flipboard.app.FlipboardApplication;
import rx.Observable;

public final class ScheduledNotification extends BaseNotification {
    private final BaseNotification wrapped;
    private final long delayMillis;

    public ScheduledNotification(BaseNotification wrapped, long delayMillis) {
        // Taking the wrapped id makes the alarm cancel the very notification that show posted.
        super(wrapped.id);
        this.wrapped = wrapped;
        this.delayMillis = delayMillis;
    }

    @Override
    protected final Observable<Notification> buildNotification(Context context) {
        // prepareNotification runs on this wrapper, so its own deleteIntent is attached, not the
        // wrapped one's.
        return wrapped.buildNotification(context);
    }

    @Override
    public final void show(final Context context) {
        super.show(context);
        // Set an alarm that broadcasts to the receiver which cancels the notification.
        Intent intent = new Intent(FlipboardApplication.instance, NotificationExpirationReceiver.class);
        intent.putExtra("extra_notification_id", id);
        // The request code is the id with FLAG_CANCEL_CURRENT, so scheduling the same id again
        // replaces the earlier PendingIntent, and AlarmManager.set replaces the alarm that used
        // it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(FlipboardApplication.instance, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
        // delayMillis is passed unchanged as the RTC trigger time; RTC alarms do not wake the
        // device, so a sleeping device delivers this one when it next wakes.
        alarmManager.set(AlarmManager.RTC, delayMillis, pendingIntent);
    }
}
