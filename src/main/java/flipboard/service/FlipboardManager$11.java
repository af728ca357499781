/*
 * Observer that waits for a user sync to end, either SYNC_FAILED or SYNC_SUCCEEDED. It then
 * reports login SUCCEEDED to the stored listener and broadcasts FLIPBOARD_ACCOUNT_LOGGED_IN on the
 * manager's bus, ignoring all other messages.
 */
package flipboard.service;

import flipboard.toolbox.Observer;

final class FlipboardManager$11 implements Observer {
	@Override
	public final void onNotify(Object obj, Object messageEnum, Object value) {
		switch ((User.Message) messageEnum) {
		case SYNC_FAILED:
		case SYNC_SUCCEEDED:
			this.listener.onNotify(this.manager, FlipboardManager.LoginMessage.SUCCEEDED, null);
			this.manager.messageBus.notifyObservers(FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_LOGGED_IN, null);
			break;
		default:
			break;
		}
	}

	FlipboardManager$11(FlipboardManager manager, Observer listener) {
		this.manager = manager;
		this.listener = listener;
	}

	final FlipboardManager manager;
	final Observer listener;
}
