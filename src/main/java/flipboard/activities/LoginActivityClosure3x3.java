/*
 * Repeats a password login that needs confirmation: it calls manager.login again with the same
 * credentials, the flag set to true and the activity's shared loginCallback, then shows the same
 * progress dialog again. The new request replaces the old one in the shared reference, so
 * cancelling the dialog now cancels the retry. With exactly one entry in accountsByService it
 * retries at once; otherwise the retry waits for the user to confirm in an alert that also offers
 * Help when config has a help URL.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.app.R;
import flipboard.gui.dialog.AlertBuilder;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;

final class LoginActivityClosure3x3 implements Runnable {
    final LoginActivityClosure3 outer;
    final FlipboardManager manager;

    LoginActivityClosure3x3(LoginActivityClosure3 outer, FlipboardManager manager) {
        this.outer = outer;
        this.manager = manager;
    }

    @Override
    public final void run() {
        // If there is only one account, login without the confirmation dialog.
        if (manager.currentUser.accountsByService.size() == 1) {
            // The retry's request goes into the shared reference before the dialog is shown, so a
            // cancel from the dialog can reach it.
            outer.reference.set(manager.login(outer.username, outer.password, true, outer.activity.loginCallback));
            outer.activity.loginProgressDialog.show(outer.activity.getSupportFragmentManager(), "progress");
        } else { // If there are accounts more than one, ask the user to confirm the login.
            AlertBuilder dialog = new AlertBuilder(outer.activity)
                    .setTitle(outer.activity.getString(R.string.fl_account_login_confirm_alert_title))
                    .setMessage(outer.activity.getString(R.string.fl_account_login_confirm_alert_msg));

            dialog.setPositiveButton(R.string.login_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    outer.reference.set(manager.login(outer.username, outer.password, true, outer.activity.loginCallback));
                    outer.activity.loginProgressDialog.show(outer.activity.getSupportFragmentManager(), "progress");
                }
            });
            final String helpUrl = manager.getConfigSetting().AccountHelpURLString;
            if (helpUrl != null) {
                dialog.setNegativeButton(R.string.help_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike Help on the error dialog, which opens the URL as an article, this
                        // Help opens it in the detail activity.
                        FlipboardUtil.openDetailActivity(outer.activity, manager.buildUrlWithParams(helpUrl), null);
                    }
                });
            }
            outer.activity.showBuiltDialog(dialog);
        }
    }
}
