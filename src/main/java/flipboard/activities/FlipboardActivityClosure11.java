/*
 * Deferred task that shows the activity's progress dialog under the tag "loading", but only when
 * one is still set and the activity's fragments are resumed.
 */
package flipboard.activities;

final class FlipboardActivityClosure11 implements Runnable {
    final FlipboardActivity activity;

    FlipboardActivityClosure11(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        if (activity.progressDialog != null && activity.fragmentsResumed) {
            activity.progressDialog.show(activity.getSupportFragmentManager(), "loading");
        }
    }
}
