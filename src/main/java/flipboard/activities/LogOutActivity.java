/*
 * Asks the user to confirm signing out and reports the answer as the activity result. The result
 * starts as cancelled. Confirming sets OK, marks the next launch as a first launch, broadcasts the
 * user sync change and sends the quit broadcast. It then switches to the anonymous user. When the
 * dialog is dismissed, the activity also finishes.
 */
package flipboard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardUtil;

public class LogOutActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
        final SimpleDialogFragment dialog = new SimpleDialogFragment();
        dialog.title = Format.format(getString(R.string.confirm_sign_out_title_format), "Flipboard");
        dialog.setPositiveText(R.string.sign_out);
        dialog.setNeutralText(R.string.cancel_button);
        dialog.setMessage(R.string.confirm_sign_out_msg_flipboard);
        dialog.listener = new DialogListenerAdapter() {
            @Override
            public void onPositiveClick(DialogFragment fragment) {
                setResult(Activity.RESULT_OK);
                fragment.dismiss();
                FlipboardManager manager = FlipboardManager.instance;
                manager.setFirstLaunch();
                // The user id is read before switchToAnonymousUser runs last, so the broadcast
                // names the user who is signing out.
                FlipboardUtil.broadcastUserSyncChange(manager.currentUser.userId, manager.tuuid, "flipboard", true);
                LogOutActivity.this.finish();
                manager.sendQuitBroadcast();
                manager.switchToAnonymousUser();
            }

            @Override
            public void onDismiss(DialogFragment fragment) {
                super.onDismiss(fragment);
                // Finishing on dismissal means that closing the dialog without confirming leaves
                // RESULT_CANCELED in place.
                LogOutActivity.this.finish();
            }
        };
        dialog.show(getSupportFragmentManager(), "sign_out");
    }

    @Override
    public final String getScreenName() {
        return "logout";
    }
}
