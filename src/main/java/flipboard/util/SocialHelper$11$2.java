/*
 * Main-thread step after removing an item from a magazine fails: it shows the delete-failed
 * message in the activity's progress toast.
 */
package flipboard.util;

import android.content.res.Resources;

import flipboard.app.R;
import flipboard.gui.ProgressToast;

final class SocialHelper$11$2 implements Runnable {
    final SocialHelper$11 callback;

    SocialHelper$11$2(SocialHelper$11 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        ProgressToast toast = this.callback.activity.getToast();
        Resources resources = this.callback.activity.getResources();
        // Passes 0 as the icon, the same value the other plain message toasts in this package use.
        toast.showWithIcon(0, resources.getString(R.string.flip_error_delete_failed));
    }
}
