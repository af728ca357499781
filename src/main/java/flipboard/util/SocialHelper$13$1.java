/*
 * Login-result handler for the share flow. After a successful login it reopens the share options
 * for the same item, section and nav value; any other result code is ignored and the share is
 * dropped.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;

import flipboard.activities.ActivityResultListener;

final class SocialHelper$13$1 implements ActivityResultListener {
    final SocialHelper$13 dialogListener;

    SocialHelper$13$1(SocialHelper$13 dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            SocialHelper.showShareOptions(this.dialogListener.activity, this.dialogListener.section, this.dialogListener.shareItem, this.dialogListener.nav);
        }
    }
}
