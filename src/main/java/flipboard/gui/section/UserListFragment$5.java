/*
 * Infinite-scroll trigger: when the last visible position equals items.size(), one past the last
 * loaded item (position 20 with 20 items), it calls loadMore, whose hasMore and loading checks
 * ignore repeated calls.
 */
package flipboard.gui.section;

import android.widget.AbsListView;

final class UserListFragment$5 implements AbsListView.OnScrollListener {
	final UserListFragment fragment;

	UserListFragment$5(UserListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view.getLastVisiblePosition() == fragment.items.size()) {
			fragment.loadMore();
		}
	}
}
