/*
 * Task that sets flipping on the activity's content container to match whether the activity is
 * resumed when the task runs: on when resumed, off otherwise.
 */
package flipboard.activities;

import flipboard.app.flipping.FlipUtil;

final class FlipboardActivityClosure22 implements Runnable {
    final FlipboardActivity activity;

    FlipboardActivityClosure22(FlipboardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        FlipUtil.setFlipping(this.activity.getContentContainer(), this.activity.resumed);
    }
}
