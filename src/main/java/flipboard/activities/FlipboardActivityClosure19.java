/*
 * Task that restarts the activity only while it is resumed; if it runs after the activity has
 * paused, it does nothing.
 */
package flipboard.activities;

final class FlipboardActivityClosure19 implements Runnable {
    final FlipboardActivity activity;

    FlipboardActivityClosure19(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.resumed) {
            this.activity.restartActivity();
        }
    }
}
