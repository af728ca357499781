package flipboard.gui.section;

import flipboard.model.FeedSectionLink;
import flipboard.service.Flap;

import java.util.List;

/**
 * Applies one loaded page on the main thread and decides whether paging has ended.
 */
final class UserListFragment$12 implements Runnable {
	final UserListFragment fragment;
	final List items;
	final String pageKey;

	UserListFragment$12(UserListFragment fragment, List items, String pageKey) {
		this.fragment = fragment;
		this.items = items;
		this.pageKey = pageKey;
	}

	@Override
	public final void run() {
		fragment.loading = false;
		// items is null when the response could not be parsed; nothing is added then.
		if (items != null) {
			fragment.items.addAll(items);
		}
		fragment.pageKey = pageKey;

		// no page key means that we're at the end of the list, except for the email query list.
		if (fragment.pageKey == null &&
				fragment.followListType != Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL) {
			fragment.hasMore = false;

			// the followers list ends with a follower summary footer
			if (fragment.followListType == Flap.FollowListType.FOLLOWERS) {
				// The footer is marked only by its subhead, which other code uses to skip it.
				FeedSectionLink followerSummaryFooter = new FeedSectionLink();
				followerSummaryFooter.subhead = "magazineFollowerCount";
				fragment.items.add(followerSummaryFooter);
			}
		}

		fragment.adapter.notifyDataSetChanged();
		fragment.updateEmptyState();
	}
}
