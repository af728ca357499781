/*
 * Schedules the first-launch reminder alarm from config settings, and runs under a wake lock
 * through scheduleReminder. The configured delays are in seconds and are converted to milliseconds
 * against the elapsed-realtime clock, so wall-clock changes do not shift them. When the feature is
 * disabled, nothing is scheduled or logged.
 */
package flipboard.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

final class FirstLaunchReminderReceiver$2 implements Runnable {

    @Override
    public final void run() {
        ConfigSetting configSetting = FlipboardManager.instance.loadConfigSettings();
        if (configSetting.FirstRunNotificationEnabled) {
            // An initial delay of 3600 gives 3,600,000 ms; multiplying by a long avoids int
            // overflow on large values.
            long initialDelayInMs = configSetting.FirstRunNotificationInitialDelay * 1000L;
            long repeatIntervalInMs = configSetting.FirstRunNotificationRepeatDelay * 1000L;
            final Intent i = new Intent(FlipboardApplication.instance, FirstLaunchReminderReceiver.class);
            i.putExtra("extra_alarm_action", "action_alarm_reminder");
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 270101, the
            // same code the receiver and cancelReminder use to cancel it.
            PendingIntent operation = PendingIntent.getBroadcast(FlipboardApplication.instance, 270101, i, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
            // A repeat delay of zero or less sets a single alarm instead of a repeating one;
            // inexact repeating lets the system batch the alarm with others.
            if (repeatIntervalInMs > 0L) {
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, initialDelayInMs + SystemClock.elapsedRealtime(), repeatIntervalInMs, operation);
            } else {
                am.set(AlarmManager.ELAPSED_REALTIME, initialDelayInMs + SystemClock.elapsedRealtime(), operation);
            }
            FirstLaunchReminderReceiver.submitReminderEvent(UsageEvent.EventAction.schedule_notification);
        }
    }
}
