/*
 * Background task that logs a click_notification usage event of type reminder in the firstlaunch
 * category.
 */
package flipboard.receivers;

import flipboard.toolbox.usage.UsageEvent;

final class FirstLaunchReminderReceiver$3 implements Runnable {

    @Override
    public final void run() {
        FirstLaunchReminderReceiver.submitReminderEvent(UsageEvent.EventAction.click_notification);
    }
}
