package flipboard.util;

import android.content.res.Resources;

import flipboard.app.R;
import flipboard.gui.ProgressToast;

/**
 * Shows the delete-failed toast; must run on the main thread because it touches views.
 */
final class SocialHelper$11$2 implements Runnable {
    final SocialHelper$11 $outer;

    SocialHelper$11$2(SocialHelper$11 this_) {
        this.$outer = this_;
    }

    @Override
    public final void run() {
        ProgressToast toast = this.$outer.$activity.getToast();
        Resources resources = this.$outer.$activity.getResources();
        // Icon id 0 shows the message without an icon.
        toast.showWithIcon(0, resources.getString(R.string.flip_error_delete_failed));
    }
}
