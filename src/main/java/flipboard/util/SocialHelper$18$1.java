/*
 * Login-result handler for SocialHelper$18. On RESULT_OK it checks whether the current user now
 * has an account for the service and reports that as the boolean to the LikeListener. Any other
 * result produces no callback.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;

import flipboard.activities.ActivityResultListener;
import flipboard.service.Account;

final class SocialHelper$18$1 implements ActivityResultListener {
    final SocialHelper$18 dialogListener;

    SocialHelper$18$1(SocialHelper$18 dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Account account = SocialHelper.flipboardManager.currentUser.getAccountByService(this.dialogListener.service.id);
            this.dialogListener.listener.onResult(account != null, this.dialogListener.service);
        }
    }
}
