/*
 * After a successful upload, shows the new avatarUrls[0] and then dismisses the progress dialog.
 */
package flipboard.activities;

final class ChooseAvatarActivity$2$1 implements Runnable {
    final ChooseAvatarActivity$2 owner;

    ChooseAvatarActivity$2$1(ChooseAvatarActivity$2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.activity.loadAvatar();
        owner.activity.dismissProgress();
    }
}
