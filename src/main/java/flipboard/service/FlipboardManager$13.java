/*
 * Runnable that restarts the app through the manager, passing null to restartApp.
 */
package flipboard.service;

final class FlipboardManager$13 implements Runnable {
	@Override
	public final void run() {
		this.manager.restartApp(null);
	}

	FlipboardManager$13(FlipboardManager manager) {
		this.manager = manager;
	}

	final FlipboardManager manager;
}
