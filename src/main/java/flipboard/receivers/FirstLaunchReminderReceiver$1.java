/*
 * Runs in the background when the reminder alarm broadcast arrives, under the wake lock that
 * stayAwakeAndRun takes and releases once run returns. On Jelly Bean or later, and only for an
 * intent whose extra_alarm_action is action_alarm_reminder, it either shows the first-launch
 * reminder notification and counts the showing in preferences, or cancels the pending alarm so no
 * further reminders fire.
 */
package flipboard.receivers;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigSetting;
import flipboard.notifications.FirstLaunchReminderNotification;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.usage.UsageEvent;

final class FirstLaunchReminderReceiver$1 implements Runnable {
    final FirstLaunchReminderReceiver receiver;
    final Intent intent;
    final Context context;

    FirstLaunchReminderReceiver$1(FirstLaunchReminderReceiver receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void run() {
        // Below Jelly Bean the broadcast is ignored entirely, matching the TargetApi annotation on
        // run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String extraAction = intent.getStringExtra("extra_alarm_action");
            // Broadcasts without the extra are ignored, and the reminder action is the only value
            // acted on.
            if (extraAction != null) {
                ConfigSetting configSetting = FlipboardManager.instance.loadConfigSettings();
                boolean isOpen = AppStateHelper.getInstance().isInForeground();
                boolean hasUser = FlipboardManager.instance.currentUser.hasUserId();
                if (extraAction.equals("action_alarm_reminder")) {
                    int timesShown = FlipboardManager.instance.preferences.getInt("pref_times_first_launch_reminder_shown", 0);
                    // All four must hold to show: the feature is enabled in config, fewer than
                    // FirstRunNotificationMaxTimes showings so far, no signed-in user id, and the
                    // app not in the foreground. With a max of 3, counts 0, 1 and 2 pass, and the
                    // fourth alarm cancels instead.
                    if (configSetting.FirstRunNotificationEnabled && timesShown < configSetting.FirstRunNotificationMaxTimes && !hasUser && !isOpen) {
                        FirstLaunchReminderReceiver.submitReminderEvent(UsageEvent.EventAction.trigger_notification);
                        new FirstLaunchReminderNotification().show(this.context);
                        // The count is written only after showing, so it counts actual showings;
                        // apply writes asynchronously.
                        FlipboardManager.instance.preferences.edit()
                                .putInt("pref_times_first_launch_reminder_shown", timesShown + 1)
                                .apply();
                    } else {
                        // Builds a PendingIntent with the same request code 270101 and the same
                        // target receiver as the one scheduleReminder set, so AlarmManager.cancel
                        // finds that alarm; this branch also runs when the app is merely in the
                        // foreground.
                        PendingIntent operation = PendingIntent.getBroadcast(FlipboardApplication.instance, 270101, this.intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager am = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
                        am.cancel(operation);
                    }
                }
            }
        }
    }
}
