/*
 * Result listener for the service relogin screen. It first dismisses the login dialog whatever the
 * result. On RESULT_OK it compares the account held before relogin with the one now stored for the
 * service, then removes or refreshes that service's sections and finishes every open
 * SectionActivity.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Intent;

import flipboard.activities.ActivityResultListener;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.SectionActivity;

final class FlipboardManager$15$1 implements ActivityResultListener {
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		FlipboardManager.dismissLoginDialog(this.parent.manager);
		// A result other than OK only logs the failed relogin.
		if (resultCode == Activity.RESULT_OK) {
			Account recentAccount = this.user.getAccountByService(this.service);
			FlipboardManager.log.info("relogin succeeded: old=%s, new=%s", this.account, recentAccount);
			// A changed unique key means a different account signed in, so the old service
			// sections are removed. If either account is null or the keys match, sections are
			// updated for recentAccount, which can itself be null here.
			if (this.account != null && recentAccount != null && !this.account.getUniqueKey().equals(recentAccount.getUniqueKey())) {
				this.user.removeServiceSections(this.service);
			} else {
				this.user.updateSectionsForAccount(recentAccount);
			}
			FlipboardActivity.forEachInstance(SectionActivity.class, new FlipboardManager$15$1$1(this));
			return;
		}
		FlipboardManager.log.info("relogin failed: %s", this.service);
	}

	FlipboardManager$15$1(FlipboardManager$15 parent, User user,
			String serviceName, Account account) {
		this.parent = parent;
		this.user = user;
		this.service = serviceName;
		this.account = account;
	}

	final FlipboardManager$15 parent;
	final User user;
	final String service;
	/**
	 * Account captured before the login screen opened, used as the old side of the comparison.
	 */
	final Account account;
}
