/*
 * Callback for the commentary lookup started for the followers list. Only the first returned item
 * is read, and only if its id equals the requested key are the counts stored on the fragment; a
 * null or empty response and any failure leave them at their previous values.
 */
package flipboard.gui.section;

import flipboard.model.CommentaryResult;
import flipboard.service.ResponseCallback;

import java.util.List;

final class UserListFragment$7 implements ResponseCallback {
	final UserListFragment fragment;
	final String commentaryKey;

	UserListFragment$7(UserListFragment fragment, String commentaryKey) {
		this.fragment = fragment;
		this.commentaryKey = commentaryKey;
	}

	@Override
	public final void notifySuccess(Object response) {
		CommentaryResult commentaryResponse = (CommentaryResult)response;
		if (commentaryResponse != null) {
			List<CommentaryResult.Item> commentaryResponseItems = commentaryResponse.items;
			if (commentaryResponseItems != null && ! commentaryResponseItems.isEmpty()) {
				CommentaryResult.Item commentaryItem = commentaryResponseItems.get(0);
				// Now find the commentary that matches our section.
				if (commentaryKey.equals(commentaryItem.id)) {
					fragment.followerCount = commentaryItem.authorFollowerCount;
					// Following is derived, not read: subscribersCount minus followers, so 50
					// subscribers and 30 followers give 20.
					fragment.followingCount = commentaryItem.subscribersCount - fragment.followerCount;
				}
			}
		}
	}

	@Override
	public final void notifyFailure(String message) {
	}
}
