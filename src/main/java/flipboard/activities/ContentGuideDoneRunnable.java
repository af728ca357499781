package flipboard.activities;

import flipboard.gui.dialog.ProgressDialogFragment;

final class ContentGuideDoneRunnable implements Runnable {
    final ContentGuideTask task;

    ContentGuideDoneRunnable(ContentGuideTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        ProgressDialogFragment progress = (ProgressDialogFragment) this.task.settingsActivity.flipboardActivity.getSupportFragmentManager().findFragmentByTag("progress");
        if (progress != null) {
            progress.dismissAllowingStateLoss();
        }
        SettingsFragment.access$4800(this.task.settingsActivity, "pref_international_content_guides");
        if (this.task.settingsActivity.hasPendingDialog) {
            this.task.settingsActivity.flipboardActivity.setResult(-1);
            this.task.settingsActivity.flipboardActivity.finish();
        }
    }
}
