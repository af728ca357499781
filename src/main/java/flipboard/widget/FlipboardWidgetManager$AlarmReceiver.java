/*
 * Handles the widget refresh alarm and any other broadcast with an action, such as boot
 * completion. When widgets exist and a positive interval is set, it may refresh the cover stories
 * and then sets the repeating alarm again.
 */
package flipboard.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.FeedUpdateTask;

public class FlipboardWidgetManager$AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FlipboardWidgetManager.log.debug("FlipboardWidgetManager.onReceive: %s", intent);
        FlipboardWidgetManager instance = FlipboardWidgetManager.getInstance();
        String intentAction = intent.getAction();
        long refreshInterval = instance.getUpdateInterval();
        // widgetCount stays -1 until counted, for example after the stored key was removed at
        // zero.
        if(instance.widgetCount == -1) {
            instance.countWidgets();
        }

        // With no widgets or no interval nothing is done, not even rescheduling.
        boolean alarmNeeded = instance.widgetCount > 0 && refreshInterval > 0L;
        if(alarmNeeded && !TextUtils.isEmpty(intentAction)) {
            long delay = refreshInterval;
            boolean runUpdate = false;
            // After boot, the time since the last alarm run decides. With a 3,600,000 ms interval
            // and a run 1,000,000 ms ago, the next alarm waits 2,600,000 ms; a run 4,000,000 ms
            // ago makes the refresh run now. A missing timestamp counts as now, giving a
            // full-interval delay.
            if("android.intent.action.BOOT_COMPLETED".equals(intentAction)) {
                long currentTime = System.currentTimeMillis();
                long lastUpdateTime = instance.prefs.getLong("pref_key_last_widget_alarm_update", currentTime);
                long timeSinceLastUpdate = currentTime - lastUpdateTime;
                if(timeSinceLastUpdate >= refreshInterval) {
                    runUpdate = true;
                } else {
                    delay = refreshInterval - timeSinceLastUpdate;
                }
            }

            if(runUpdate || "widget_alarm_update".equals(intentAction)) {
                // The run time is stored before the checks, so a refresh that gets skipped still
                // counts as a run at the next boot.
                instance.prefs.edit().putLong("pref_key_last_widget_alarm_update", System.currentTimeMillis()).apply();
                User user = FlipboardManager.instance.currentUser;
                long now = System.currentTimeMillis();
                // The refresh is skipped when the user's last refresh is younger than the
                // interval, when offline, when feed updates are frozen or on an on-demand mobile
                // connection.
                if(now - user.lastRefreshTime < refreshInterval) {
                    User.log.info("not performing refresh cover stories: only %,d sec since last", new Object[]{Long.valueOf((now - user.lastRefreshTime) / 1000L)});
                } else if(!NetworkManager.instance.isOnline()) {
                    User.log.warn("network not connected");
                } else if(!user.flipboardManager.isFeedUpdateFrozen() && !NetworkManager.instance.isOnDemandMobile()) {
                    FeedUpdateTask uts = user.flipboardManager.getFlap().createUpdateTask(user, false);
                    uts.addSection(user.coverStories, null, null);
                    uts.execute();
                    user.refreshCoverStories();
                }

                FlipboardWidgetManager.log.debug("updating cover stories: %s", new Object[]{intent});
            }

            instance.resetAlarm(delay);
        }

    }
}
