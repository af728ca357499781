/*
 * Runnable that marks a FeedItem's commentary as shared by the current user's account for the
 * item's service field, then notifies listeners; without such an account only ensureCommentary
 * runs.
 */
package flipboard.model;

import flipboard.service.Account;
import flipboard.service.FlipboardManager;

class FeedItemClosure4 implements Runnable {
	final FeedItem feedItem;

	FeedItemClosure4(FeedItem item) {
		feedItem = item;
	}

	public void run() {
		feedItem.ensureCommentary();
		Account account
		    = FlipboardManager.instance.currentUser.getAccountByService(feedItem.service);
		if(account != null) {
			feedItem.commentary.setShared(true, account);
			feedItem.notifyCommentaryChanged(0);
		}

	}
}
