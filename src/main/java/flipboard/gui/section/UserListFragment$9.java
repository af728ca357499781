/*
 * Login button handler for the empty state of a social service without an account; it opens the
 * service login screen with request code 0, which onActivityResult turns into a pending connect
 * event.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.View;

import flipboard.activities.ServiceLoginActivity;

final class UserListFragment$9 implements View.OnClickListener {
	final UserListFragment fragment;

	UserListFragment$9(UserListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(),
				ServiceLoginActivity.class);
		intent.putExtra("service", fragment.serviceId);
		intent.putExtra("viewSectionAfterSuccess", false);
		fragment.startActivityForResult(intent, 0);
	}
}
