/*
 * Ends the unblock chain. Success closes the screen; an error shows a failure toast using
 * compose_upload_failed_title and keeps the screen open, so the user can retry.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.model.FlapObjectResult;
import flipboard.toolbox.rx.SimpleSubscriber;

final class ManageBlockedUsersActivity$3 extends SimpleSubscriber<FlapObjectResult> {
    final ManageBlockedUsersActivity activity;

    ManageBlockedUsersActivity$3(ManageBlockedUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompleted() {
        this.activity.finish();
    }

    @Override
    public final void onError(Throwable e) {
        ProgressToast.showFailure(this.activity, this.activity.getString(R.string.compose_upload_failed_title));
    }
}
