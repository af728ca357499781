package flipboard.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import flipboard.app.FlipboardApplication;
import flipboard.notifications.BaseNotification;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

/**
 * Receives intents from the AlarmManager to trigger a reminder notificaton for non activated users.
 */
public class FirstLaunchReminderReceiver extends BroadcastReceiver {

    static void submitReminderEvent(UsageEvent.EventAction action) {
        UsageEvent.create(action, UsageEvent.EventCategory.firstlaunch)
                .set(UsageEvent.CommonEventData.type, "reminder")
                .submit();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        stayAwakeAndRun(context, new FirstLaunchReminderReceiver$1(this, intent, context));
    }

    public static void scheduleReminder(Context context) {
        stayAwakeAndRun(context, new FirstLaunchReminderReceiver$2());
    }

    public static void cancelReminder(Context context) {
        Intent i = new Intent(FlipboardApplication.instance, FirstLaunchReminderReceiver.class);
        PendingIntent operation = PendingIntent.getBroadcast(FlipboardApplication.instance, 270101, i, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
        am.cancel(operation);
        BaseNotification.cancel(context, 4);
    }

    public static void notifyFirstLaunchEnteredFromNotification() {
        FlipboardManager.instance.pendingActivityName = "reminder_notification";
        FlipboardManager.instance.runInBackground("FirstLaunchReminderReceiver:notifyFirstLaunchEnteredFromNotification", new FirstLaunchReminderReceiver$3());
    }

    /**
     * Acquire a wakelock, run the runnable in the background through the FlipboardManager, and release the wakelock
     * when the runnable has been executed.  This method ensures the wakelock will be released, regardless of whether
     * the runnable completes normally or throws a RuntimeException.
     *
     * @param context the context
     * @param runnable the runnable to execute
     */
    private static void stayAwakeAndRun(final Context context, final Runnable runnable) {
        // Take a wakelock while we do our work.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FLIPBOARD");
        wakeLock.acquire();
        FirstLaunchReminderReceiver$4 wakelockReleasingRunnable = new FirstLaunchReminderReceiver$4(runnable, wakeLock);
        FlipboardManager.instance.runInBackground("FirstLaunchReminderReceiver:stayAwakeAndRun", wakelockReleasingRunnable);
    }
}
