/*
 * Observer added to a newly logged-in User. A finished sync, whether it failed or succeeded,
 * reports LoginMessage.SUCCEEDED to the login listener and then broadcasts
 * FLIPBOARD_ACCOUNT_LOGGED_IN.
 */
package flipboard.service;

import flipboard.toolbox.Observer;

final class FlipboardManager$10$1 implements Observer {
	@Override
	public final void onNotify(Object obj, Object messageEnum, Object value) {
		switch ((User.Message) messageEnum) {
		case SYNC_FAILED:
		case SYNC_SUCCEEDED:
			this.parent.listener.onNotify(this.parent.manager, FlipboardManager.LoginMessage.SUCCEEDED, null);
			this.parent.manager.messageBus.notifyObservers(FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_LOGGED_IN,
					null);
			break;
		// Every other User message is ignored.
		default:
			break;
		}
	}

	FlipboardManager$10$1(FlipboardManager$10 parent) {
		this.parent = parent;
	}

	final FlipboardManager$10 parent;
}
