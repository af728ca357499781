/*
 * After a failed upload, only dismisses the progress dialog; the previous avatar stays shown.
 */
package flipboard.activities;

final class ChooseAvatarActivity$2$2 implements Runnable {
    final ChooseAvatarActivity$2 owner;

    ChooseAvatarActivity$2$2(ChooseAvatarActivity$2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.activity.dismissProgress();
    }
}
