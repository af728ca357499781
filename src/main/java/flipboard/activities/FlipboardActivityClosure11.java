package flipboard.activities;

final class FlipboardActivityClosure11 implements Runnable {
    final FlipboardActivity activity;

    FlipboardActivityClosure11(FlipboardActivity activityResume) {
        this.activity = activityResume;
    }

    @Override
    public final void run() {

        if (activity.progressDialog != null && activity.fragmentsResumed) {
            activity.progressDialog.show(activity.getSupportFragmentManager(), "loading");
        }
    }
}
