/*
 * Posted to the main thread after a failed request: it records the error, stops paging, and
 * refreshes the list and empty view.
 */
package flipboard.gui.section;

final class UserListFragment$2 implements Runnable {
	final UserListFragment fragment;

	UserListFragment$2(UserListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.networkError = true;
		fragment.loading = false;
		fragment.hasMore = false;
		fragment.pageKey = null;
		fragment.adapter.notifyDataSetChanged();
		fragment.updateEmptyState();
	}
}
