/*
 * Receives the result of posting a removal. Success needs no work because the row is already gone.
 * On failure it warns the user and posts to the main thread the rebuild of the rows from the
 * section, so the member reappears, and the list refresh.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;

final class MagazineContributorsFragment$6 implements FlapCallback {
    final MagazineContributorsFragment fragment;

    MagazineContributorsFragment$6(MagazineContributorsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void notifySuccess(Object o) {}

    @Override
    public final void notifyFailure(String s) {
        FlipboardActivity activity = (FlipboardActivity) this.fragment.getActivity();
        // getActivity() is null once the fragment is detached, and the toast is skipped unless the
        // activity is resumed.
        if (activity != null && activity.resumed) {
            ProgressToast.showFailure(activity, activity.getString(R.string.please_try_again_later));
        }
        FlipboardManager.instance.postToMainThread(new MagazineContributorsFragment$6$1(this));
    }
}
