/*
 * Wraps another runnable so the wake lock taken in stayAwakeAndRun is released once that runnable
 * finishes, even if it throws; any exception still propagates after the release.
 */
package flipboard.receivers;

import android.os.PowerManager;

final class FirstLaunchReminderReceiver$4 implements Runnable {
    final Runnable runnable;
    final PowerManager.WakeLock wakeLock;

    FirstLaunchReminderReceiver$4(Runnable runnable, PowerManager.WakeLock wakeLock) {
        this.runnable = runnable;
        this.wakeLock = wakeLock;
    }

    @Override
    public final void run() {
        try {
            runnable.run();
        } finally {
            wakeLock.release();
        }
    }
}
