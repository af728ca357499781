/*
 * Restarts paging after an account for the list's service is added, then refreshes the list.
 */
package flipboard.gui.section;

final class UserListFragment$3 implements Runnable {
	final UserListFragment fragment;

	UserListFragment$3(UserListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.hasMore = true;
		fragment.loadMore();
		fragment.adapter.notifyDataSetChanged();
	}
}
