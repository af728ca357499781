/*
 * Observer on a User that republishes four user messages on the manager's message bus as
 * SectionsAndAccountMessage values. SECTIONS_CHANGED is sent without a payload. Account added,
 * account removed and magazine changes pass the original value through, and other messages are
 * dropped.
 */
package flipboard.service;

import flipboard.toolbox.Observer;

final class FlipboardManager$17 implements Observer {
	@Override
	public final void onNotify(Object obj, Object messageEnum, Object value) {
		switch ((User.Message) messageEnum) {
		case SECTIONS_CHANGED:
			// The incoming value is discarded for section changes, unlike the other three
			// forwarded cases.
			this.manager.messageBus.notifyObservers(FlipboardManager.SectionsAndAccountMessage.SECTIONS_CHANGED, null);
			break;
		case ACCOUNT_ADDED:
			FlipboardManager.log.debug("ACCOUNT_ADDED received in FlipboardManager %s", new Object[]{value});
			this.manager.messageBus.notifyObservers(FlipboardManager.SectionsAndAccountMessage.ADD_ACCOUNT, value);
			break;
		case ACCOUNT_REMOVED:
			FlipboardManager.log.debug("ACCOUNT_REMOVED received in FlipboardManager %s", new Object[]{value});
			this.manager.messageBus.notifyObservers(FlipboardManager.SectionsAndAccountMessage.REMOVE_ACCOUNT, value);
			break;
		case MAGAZINES_CHANGED:
			this.manager.messageBus.notifyObservers(FlipboardManager.SectionsAndAccountMessage.MAGAZINES_CHANGED, value);
			break;
		default:
			break;
		}
	}

	FlipboardManager$17(FlipboardManager manager) {
		this.manager = manager;
	}

	final FlipboardManager manager;
}
