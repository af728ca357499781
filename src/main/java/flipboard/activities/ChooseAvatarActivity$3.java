/*
 * Shows the progress dialog for an avatar upload; ChooseAvatarActivity$1 posts it to the main
 * thread just before uploading.
 */
package flipboard.activities;

final class ChooseAvatarActivity$3 implements Runnable {
    final ChooseAvatarActivity activity;

    ChooseAvatarActivity$3(ChooseAvatarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.createProgressBuilder().show();
    }
}
