/*
 * Main-thread step after the contacts scan: builds a follow-list request for email-based
 * suggestions carrying the collected addresses and the fragment's userId, sets the service only
 * for a non-blank serviceId, and enqueues it with the fragment as callback, so notifySuccess or
 * notifyFailure handles the result.
 */
package flipboard.gui.section;

import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.FollowListRequest;
import flipboard.toolbox.CommonUtils;

import java.util.ArrayList;

final class UserListFragment$8$1 implements Runnable {
	final UserListFragment$8 parent;
	final ArrayList emails;

	UserListFragment$8$1(UserListFragment$8 parent, ArrayList emails) {
		this.parent = parent;
		this.emails = emails;
	}

	@Override
	public final void run() {
		String serviceId = parent.fragment.serviceId;
		FollowListRequest request = new FollowListRequest(FlipboardManager.instance, FlipboardManager.instance.currentUser);
		request.serviceUserId = parent.fragment.userId;
		request.serviceUserIds = emails;
		request.followListType = Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL;
		if (!CommonUtils.isBlank(serviceId)) {
			request.service = serviceId;
		}
		request.callback = parent.fragment;
		request.enqueue();
	}
}
