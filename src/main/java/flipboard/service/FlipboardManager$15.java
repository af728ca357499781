/*
 * Listener for the relogin prompt of one service. Neutral and cancel only dismiss the login
 * dialog. Positive opens ServiceLoginActivity for that service and registers a result listener
 * that reconciles the user's sections when the screen returns.
 */
package flipboard.service;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.DialogListenerAdapter;

final class FlipboardManager$15 extends DialogListenerAdapter {
	@Override
	public final void onNeutralClick(android.support.v4.app.DialogFragment dialog) {
		super.onNeutralClick(dialog);
		FlipboardManager.dismissLoginDialog(this.manager);
	}

	@Override
	public final void onCancel(android.support.v4.app.DialogFragment dialog) {
		super.onCancel(dialog);
		FlipboardManager.dismissLoginDialog(this.manager);
	}

	@Override
	public final void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
		super.onPositiveClick(dialog);
		// Reads the global instance's currentUser, not this.manager's. It must be non-null, since
		// getAccountByService is called on it below.
		User user = FlipboardManager.instance.currentUser;
		String serviceName = this.service;
		Intent loginIntent = new Intent(this.activity, ServiceLoginActivity.class);
		loginIntent.putExtra("service", serviceName);
		loginIntent.putExtra("viewSectionAfterSuccess", true);
		loginIntent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginRelogin");
		// The account is captured before launching so the result listener can tell whether relogin
		// brought back the same account or a different one.
		Account account = user.getAccountByService(serviceName);
		this.activity.startActivityForResultWithCallback(loginIntent, 200, new FlipboardManager$15$1(this, user,
				serviceName, account));
	}

	FlipboardManager$15(FlipboardManager manager, String serviceName, FlipboardActivity flipboardActivity) {
		this.manager = manager;
		this.service = serviceName;
		this.activity = flipboardActivity;
	}

	final FlipboardManager manager;
	final String service;
	final FlipboardActivity activity;
}
