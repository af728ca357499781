/*
 * Shows the login error dialog with the given message and an OK button. When config has an account
 * help URL, it also adds a Help button that opens that URL, with the manager's params added, as an
 * article.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.app.R;
import flipboard.gui.dialog.AlertBuilder;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;

final class LoginActivityClosure3x2 implements Runnable {
    final LoginActivityClosure3 outer;
    final FlipboardManager manager;
    final String message;

    LoginActivityClosure3x2(LoginActivityClosure3 outer, FlipboardManager manager, String message) {
        this.outer = outer;
        this.manager = manager;
        this.message = message;
    }

    @Override
    public final void run() {
        AlertBuilder dialog = new AlertBuilder(outer.activity)
                .setTitle(outer.activity.getString(R.string.generic_login_err_title))
                .setPositiveButton(R.string.ok_button, null);
        // The help URL is read once, when the dialog is built, and captured for the Help button.
        final String helpUrl = manager.getConfigSetting().AccountHelpURLString;
        if (helpUrl != null) {
            dialog.setNegativeButton(R.string.help_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FlipboardUtil.openFlipmagArticle(outer.activity, manager.buildUrlWithParams(helpUrl));
                }
            });
        }
        dialog.setMessage(message);
        outer.activity.showBuiltDialog(dialog);
    }
}
