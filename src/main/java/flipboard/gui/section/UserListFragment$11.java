/*
 * Invite button handler installed by showInviteButton; it asks SocialHelper to send an email built
 * from the invite subject and HTML body strings, casting the host activity to FlipboardActivity.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.util.SocialHelper;

final class UserListFragment$11 implements View.OnClickListener {
	final UserListFragment fragment;

	UserListFragment$11(UserListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		SocialHelper.sendEmail((FlipboardActivity) fragment.getActivity(),
				fragment.getString(R.string.follow_invite_email_subject),
				fragment.getString(R.string.follow_invite_email_body_html), null);
	}
}
