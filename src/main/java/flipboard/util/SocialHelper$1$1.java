/*
 * Receives the result of the service login started by SocialHelper$1. On success it resumes the
 * like flow; otherwise it reverts the item's like state, using the fields the dialog listener
 * captured.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;

import flipboard.activities.ActivityResultListener;

final class SocialHelper$1$1 implements ActivityResultListener {
    /**
     * Source of every value used here. Its fields are final, so this handler sees the state from
     * when the dialog was built.
     */
    final SocialHelper$1 dialogListener;

    SocialHelper$1$1(SocialHelper$1 dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK: the login went through, so continue; otherwise undo the like
        if (resultCode == Activity.RESULT_OK) {
            // Passes all six captured values on unchanged, so the Facebook share prompt sees the
            // same item, section and impression data as the original like.
            SocialHelper.maybePromptFacebookShare(this.dialogListener.service, this.dialogListener.item, this.dialogListener.liked, this.dialogListener.activity, this.dialogListener.section, this.dialogListener.values);
        } else {
            // SocialHelper$1 always sets liked to true, so this always marks the item unliked.
            this.dialogListener.item.setLiked(!this.dialogListener.liked);
        }
    }
}
