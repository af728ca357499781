/*
 * Thread that prepares a Looper, publishes a handler for it as manager.timedHandler, lowers its
 * own priority, then loops.
 */
package flipboard.service;

import android.os.Looper;

final class FlipboardManager$12 extends Thread {
	@Override
	public final void run() {
		Looper.prepare();
		// The Handler must be created after Looper.prepare so that it binds to this thread's
		// looper.
		this.manager.timedHandler = new FlipboardManager$12$1(this);
		android.os.Process.setThreadPriority(10);
		Looper.loop();
	}

	FlipboardManager$12(FlipboardManager manager, String name) {
		super(name);
		this.manager = manager;
	}

	final FlipboardManager manager;
}
