/*
 * Runnable that applies a page of commentary to a FeedItem, then refreshes its liked flag and
 * always notifies listeners with the number of appended entries.
 */
package flipboard.model;

import flipboard.service.Account;
import flipboard.service.FlipboardManager;

class FeedItemClosure3 implements Runnable {
	final FeedItem feedItem;
	final boolean reset;
	final CommentaryResult.Item newItem;

	FeedItemClosure3(FeedItem item, boolean shouldReset, CommentaryResult.Item commentaryItem) {
		feedItem = item;
		reset = shouldReset;
		newItem = commentaryItem;
	}

	public void run() {
		int countIncreased;
		if(reset) {
			// Reset replaces the commentary wholesale and reports zero new entries.
			feedItem.commentary = newItem;
			countIncreased = 0;
		} else if(feedItem.commentary != null && feedItem.commentary.commentary != null
		           && newItem.commentary != null) {
			feedItem.commentary.commentary.addAll(newItem.commentary);
			countIncreased = newItem.commentary.size();
			// The first new entry's type picks which page key to copy from newItem, so five
			// entries starting with "like" set likesPageKey and report 5; an empty list gives ""
			// and leaves every key unchanged.
			String firstType = newItem.commentary.isEmpty() ? "" : newItem.commentary.get(0).type;
			int pageKind;
			switch(firstType) {
				case "like":
					pageKind = 0;
					break;
				case "comment":
					pageKind = 1;
					break;
				case "share":
					pageKind = 2;
					break;
				default:
					pageKind = -1;
					break;
			}
			switch(pageKind) {
				case 0:
					feedItem.commentary.likesPageKey = newItem.likesPageKey;
					break;
				case 1:
					feedItem.commentary.commentsPageKey = newItem.commentsPageKey;
					break;
				case 2:
					feedItem.commentary.sharesPageKey = newItem.sharesPageKey;
					break;
				default:
					break;
			}
		} else
			countIncreased = 0;
		Account account
		    = FlipboardManager.instance.currentUser.getAccountByService(feedItem.socialServiceName());
		// isLiked is read from newItem for the account on the item's social service, not from the
		// merged commentary.
		feedItem.isLiked = newItem.isLiked(account);
		feedItem.notifyCommentaryChanged(countIncreased);
	}
}
