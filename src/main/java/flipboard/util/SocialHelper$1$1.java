package flipboard.util;

import android.content.Intent;

import flipboard.activities.ActivityResultListener;

/**
 * Login result listener for the like flow; reads everything it needs from the enclosing dialog
 * listener.
 */
final class SocialHelper$1$1 implements ActivityResultListener {
    final SocialHelper$1 $outer;

    SocialHelper$1$1(SocialHelper$1 this_) {
        this.$outer = this_;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is RESULT_OK: the login went through, so continue; otherwise undo the like
        if (resultCode == -1) {
            // Only a successful login resumes the like by offering the Facebook share prompt with
            // the original arguments.
            SocialHelper.maybePromptFacebookShare(this.$outer.$service, this.$outer.$item, this.$outer.$liked, this.$outer.$activity, this.$outer.$section, this.$outer.$values);
        } else {
            // Any other result restores the item to its state before the like.
            this.$outer.$item.setLiked(!this.$outer.$liked);
        }
    }
}
