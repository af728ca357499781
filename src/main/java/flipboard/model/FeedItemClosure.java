/*
 * Runnable that sets a FeedItem's like state for the current user's account on its social service,
 * then recomputes isLiked from the commentary; without that account only ensureCommentary runs.
 */
package flipboard.model;

import flipboard.service.Account;
import flipboard.service.FlipboardManager;

class FeedItemClosure implements Runnable {
	final FeedItem feedItem;
	final boolean liked;

	FeedItemClosure(FeedItem item, boolean shouldLike) {
		feedItem = item;
		liked = shouldLike;
	}

	public void run() {
		boolean wasLiked = feedItem.isLiked();
		feedItem.ensureCommentary();
		Account account
		    = FlipboardManager.instance.currentUser.getAccountByService(feedItem.socialServiceName());
		if(account != null) {
			feedItem.commentary.setLiked(liked, account);
			feedItem.isLiked = feedItem.commentary.isLiked(account);
			// Listeners are notified only when the liked flag actually flipped.
			if(wasLiked != feedItem.isLiked)
				feedItem.notifyCommentaryChanged(0);
		}

	}
}
