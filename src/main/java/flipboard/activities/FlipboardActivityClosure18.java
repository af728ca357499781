/*
 * Task that turns flipping on for the activity's content container through FlipUtil.setFlipping,
 * whatever the activity's resumed state.
 */
package flipboard.activities;

import flipboard.app.flipping.FlipUtil;

final class FlipboardActivityClosure18 implements Runnable {
    final FlipboardActivity activity;

    FlipboardActivityClosure18(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        FlipUtil.setFlipping(activity.getContentContainer(), true);
    }
}
