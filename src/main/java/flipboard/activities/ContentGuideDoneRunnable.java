/*
 * Finishes a content-guide reload for the task's owning fragment. It closes the dialog tagged
 * "progress" if one is still shown and refreshes the content-guide summary. If the fragment's
 * pending-dialog flag is set, it also returns RESULT_OK and finishes the activity.
 */
package flipboard.activities;

import android.app.Activity;

import flipboard.gui.dialog.ProgressDialogFragment;

final class ContentGuideDoneRunnable implements Runnable {
    final ContentGuideTask task;

    ContentGuideDoneRunnable(ContentGuideTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        ProgressDialogFragment progress = (ProgressDialogFragment) this.task.owner.flipboardActivity.getSupportFragmentManager().findFragmentByTag("progress");
        if (progress != null) {
            // Dismissing with state loss allowed lets this work after the activity has saved its
            // state, where a plain dismiss would throw.
            progress.dismissAllowingStateLoss();
        }
        SettingsFragment.refreshSummaryByKey(this.task.owner, "pref_international_content_guides");
        if (this.task.owner.hasPendingDialog) {
            this.task.owner.flipboardActivity.setResult(Activity.RESULT_OK);
            this.task.owner.flipboardActivity.finish();
        }
    }
}
