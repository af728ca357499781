/*
 * Click handler set only on the empty view of the current user's own following list; it opens the
 * find-people screen for the current user, passing the fragment's listName.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.service.FlipboardManager;
import flipboard.util.NavigationHelper;

final class UserListFragment$10 implements View.OnClickListener {
	final UserListFragment fragment;

	UserListFragment$10(UserListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		NavigationHelper.openFindPeople(fragment.getActivity(), FlipboardManager.instance.currentUser.userId,
				fragment.listName);
	}
}
