/*
 * Network-change observer that always logs the connected and wifi flags. On a connection it syncs
 * after 100 ms for a current user with pending state, then refreshes remote files if active.
 */
package flipboard.service;

import flipboard.toolbox.Observer;

final class FlipboardManager$23 implements Observer {
	@Override
	public final void onNotify(Object obj, Object isNetworkConnected, Object
			isNetworkWifi) {
		Boolean networkConnected = (Boolean) isNetworkConnected;
		Boolean networkWifi = (Boolean) isNetworkWifi;
		FlipboardManager.log.info("network connected=%s, wifi=%s", new Object[] {networkConnected, networkWifi});

		// Both values must be non-null Booleans for the casts and booleanValue call. A disconnect
		// does nothing beyond the log line.
		if (networkConnected.booleanValue()) {
			if (this.manager.currentUser != null && this.manager.currentUser.pendingUserState != null) {
				this.manager.currentUser.scheduleSync(100L);
			}
			this.manager.refreshRemoteFilesIfActive();
		}
	}

	FlipboardManager$23(FlipboardManager manager) {
		this.manager = manager;
	}

	final FlipboardManager manager;
}
