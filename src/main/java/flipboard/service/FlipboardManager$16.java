/*
 * Runnable that calls manager.fetchUserSyncData for the user captured at construction, on
 * whichever thread later runs it.
 */
package flipboard.service;

final class FlipboardManager$16 implements Runnable {
	@Override
	public final void run() {
		this.manager.fetchUserSyncData(this.user);
	}

	FlipboardManager$16(FlipboardManager manager, User user) {
		this.manager = manager;
		this.user = user;
	}

	final FlipboardManager manager;
	final User user;
}
