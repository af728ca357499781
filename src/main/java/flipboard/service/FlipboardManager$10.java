/*
 * Callback for a Flipboard account login request. On success it builds a User from the returned
 * UserInfo, installs it as the manager's user, and leaves the success report to an observer that
 * fires when the user's sync ends. On maintenance or failure it tells the listener FAILED with a
 * localized message, or SWITCHAROO.
 */
package flipboard.service;

import android.content.res.Resources;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.model.UserInfo;
import flipboard.toolbox.Observer;

final class FlipboardManager$10 extends AbstractCallback {
	@Override
	public final void notifySuccess(Object resultObject) {
		UserInfo userInfo = (UserInfo) resultObject;
		String userId = String.valueOf(userInfo.userid);
		User user = new User(userId);
		user.syncAccounts(userInfo.myServices, userInfo.myReadLaterServices);
		user.setMagazines(userInfo.magazines);
		// The user is installed and asked for magazines before the observer is attached. The
		// listener hears SUCCEEDED only from that observer, never directly from here.
		this.manager.setUser(user);
		user.fetchMagazines();
		user.addListener(new FlipboardManager$10$1(this));
	}

	@Override
	public final void notifyMaintenance() {
		String repairMessage = this.manager.context.getResources().getString(R.string.under_construction_msg);
		this.listener.onNotify(this.manager, FlipboardManager.LoginMessage.FAILED, repairMessage);
	}

	@Override
	public final void notifyFailure(int errorCode, String errorMessage) {
		Resources resources = this.manager.context.getResources();
		// Codes 1102 and 1107 both map to the unauthorized message, and 2100 sends SWITCHAROO with
		// a null message.
		if (errorCode == 1102 || errorCode == 1107) {
			String repairMessage = resources.getString(R.string.generic_unauthorized_err_msg);
			this.listener.onNotify(this.manager, FlipboardManager.LoginMessage.FAILED, repairMessage);
		} else if (errorCode == 2100) {
			this.listener.onNotify(this.manager, FlipboardManager.LoginMessage.SWITCHAROO, null);
		} else if (NetworkManager.instance.isOnline()) {
			String repairMessage = resources.getString(R.string.please_try_again_later);
			this.listener.onNotify(this.manager, FlipboardManager.LoginMessage.FAILED, repairMessage);
		} else {
			String message = resources.getString(R.string.fl_account_login_failed_offline_message);
			this.listener.onNotify(this.manager, FlipboardManager.LoginMessage.FAILED, message);
		}
	}

	FlipboardManager$10(FlipboardManager manager, Observer listener) {
		this.manager = manager;
		this.listener = listener;
	}

	final FlipboardManager manager;
	final Observer listener;
}
