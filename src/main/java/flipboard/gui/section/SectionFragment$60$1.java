/*
 * Reports the result of deleting a commentary. On success it refreshes the user's magazines, then
 * reloads the section's items if the magazine is still visible, or else finishes the activity on
 * the main thread. On failure it shows a try-again toast.
 */
package flipboard.gui.section;

import android.os.Bundle;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.util.Callback;

final class SectionFragment$60$1 implements FlapCallback {
    final SectionFragment$60 parent;

    SectionFragment$60$1(SectionFragment$60 parent) {
        this.parent = parent;
    }

    @Override
    public final void notifySuccess(Object obj) {
        FlipboardManager.instance.currentUser.fetchMagazines();
        if (this.parent.magazine.isMagazineVisible()) {
            this.parent.fragment.section.loadItemsWithCallback(true, (Callback) null, (Bundle) null);
            return;
        }
        FlipboardActivity activity = SectionFragment.activityOf(this.parent.fragment);
        // The activity is finished, and the failure toast below is shown, only while the activity
        // is present and resumed.
        if (activity != null && activity.resumed) {
            FlipboardManager.instance.runOnMainThread(new SectionFragment$60$1$1(this, activity));
        }
    }

    @Override
    public final void notifyFailure(String str) {
        FlipboardActivity activity = SectionFragment.activityOf(this.parent.fragment);
        if (activity != null && activity.resumed) {
            ProgressToast.showFailure(activity, activity.getString(R.string.please_try_again_later));
        }
    }
}
