/*
 * Keeps one divider visible among the sticky headers: when the list pins a new header, the divider
 * of the header remembered in the fragment's currentHeader is hidden, the new one is shown, and
 * the new header is remembered. On the first change currentHeader is null, so nothing is hidden.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.app.R;

final class UserListFragment$1 implements se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnStickyHeaderChangedListener {
	final UserListFragment fragment;

	UserListFragment$1(UserListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onStickyHeaderChanged(se.emilsjolander.stickylistheaders.StickyListHeadersListView list, View header, int itemPosition, long headerId) {
		if (fragment.currentHeader != null) {
			fragment.currentHeader.findViewById(R.id.divider).setVisibility(View.GONE);
		}
		header.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		fragment.currentHeader = header;
	}
}
