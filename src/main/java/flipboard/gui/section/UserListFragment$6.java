/*
 * Opens the tapped user link as a new Section in context. The position check skips rows beyond the
 * loaded items, so with 20 items a tap on position 20 does nothing.
 */
package flipboard.gui.section;

import android.view.View;
import android.widget.AdapterView;

import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

final class UserListFragment$6 implements AdapterView.OnItemClickListener {
	final UserListFragment fragment;

	UserListFragment$6(UserListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < fragment.items.size()) {
			FeedSectionLink sectionLink = fragment.items.get(position);
			Section section = new Section(sectionLink);
			SocialHelper.openSectionInContext(section, fragment.getActivity(), null);
		}
	}
}
