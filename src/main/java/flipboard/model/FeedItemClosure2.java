/*
 * Runnable that merges an activity result into a FeedItem: it stores the expiry, replaces
 * commentary with the merged copy, recomputes isLiked for the account on the item's social
 * service, and notifies listeners if the activity changed.
 */
package flipboard.model;

import flipboard.service.Account;
import flipboard.service.FlipboardManager;

class FeedItemClosure2 implements Runnable {
	final FeedItem feedItem;
	final long activityExpires;
	final CommentaryResult.Item activity;

	FeedItemClosure2(FeedItem item, long expires, CommentaryResult.Item activityItem) {
		feedItem = item;
		activityExpires = expires;
		activity = activityItem;
	}

	public void run() {
		feedItem.ensureCommentary();
		feedItem.activityExpires = activityExpires;
		// Checked before the merge so the comparison is against the old commentary.
		boolean activityChanged = feedItem.commentary.hasChanged(activity);
		feedItem.commentary = feedItem.commentary.withActivity(activity);
		Account account
		    = FlipboardManager.instance.currentUser.getAccountByService(feedItem.socialServiceName());
		feedItem.isLiked = feedItem.commentary.isLiked(account);
		if(activityChanged)
			feedItem.notifyCommentaryChanged(0);
	}
}
