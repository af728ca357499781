/*
 * Shows a message in the activity's progress toast, then moves the toast to the top centre, a
 * sixth of the content container's height down from the top.
 */
package flipboard.util;

import android.view.Gravity;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.ProgressToast;

final class SocialHelper$23 implements Runnable {
    final FlipboardActivity activity;
    final String message;

    SocialHelper$23(FlipboardActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        ProgressToast toast = this.activity.getToast();
        toast.showWithIcon(0, this.message);
        View contentContainer = this.activity.getContentContainer();
        // Without a content container the toast keeps its default position. Example: a 1200-pixel
        // container gives a 200-pixel offset.
        if (contentContainer != null) {
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, contentContainer.getHeight() / 6);
        }
    }
}
