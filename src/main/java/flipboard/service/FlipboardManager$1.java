/*
 * A daemon Timer shared by the manager whose two schedule overloads catch IllegalStateException
 * instead of letting it escape. java.util.Timer throws that exception when the timer is cancelled
 * or the task was already scheduled or cancelled. Each caught failure is counted in errorCount,
 * which no code here ever resets.
 */
package flipboard.service;

import flipboard.util.Log;

import java.util.Timer;
import java.util.TimerTask;

final class FlipboardManager$1 extends Timer {
	int errorCount;

	@Override
	public final void cancel() {
		// The timer is still stopped before the error is logged, so every later schedule call
		// fails and is counted.
		super.cancel();
		// it is an error to cancel this shared timer.
		FlipboardManager.log.error("It is an error to cancel this shared timer, dudes: %T", new Object[] {Integer.valueOf(0)});
	}

	@Override
	public final void schedule(final TimerTask task, final long delay) {
		try {
			super.schedule(task, delay);
		} catch (IllegalStateException e) {
			logScheduleError(e);
		}
	}

	@Override
	public final void schedule(final TimerTask task, final long delay, final long period) {
		try {
			super.schedule(task, delay, period);
		} catch (IllegalStateException e) {
			logScheduleError(e);
		}
	}

	private void logScheduleError(IllegalStateException e) {
		// rethrow once ten scheduling failures have been ignored
		this.errorCount = this.errorCount + 1;
		// For example, failures one to nine only log a warning; the tenth and every later one
		// propagate to the caller.
		if (this.errorCount >= 10) {
			throw e;
		}
		Log.main.warn("ignoring timer exception %d: %s", new Object[] {Integer.valueOf(this.errorCount), e});
	}

	FlipboardManager$1(final FlipboardManager manager, String timer) {
		// Passing true makes the timer thread a daemon, so it does not keep the process's JVM
		// alive on its own.
		super(timer, true);
		this.manager = manager;
	}

	final FlipboardManager manager;
}
