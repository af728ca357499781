/*
 * Both answers are finished on the main thread, where hideProgress cancels the pending show-dialog
 * task and dismisses the progress dialog. On success, the usage log, the user's magazine list and
 * the activity result are updated on the calling thread before that switch.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;

import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;

/**
 * Answer to the create-magazine request: the new magazine is added to the user, handed back as
 * the result, and the screen moves on to the invite step; a failure tells the user.
 */
final class CreateMagazineActivityClosure2 implements FlapCallback<FLObject> {
    final CreateMagazineActivity activity;
    final Runnable showDialogTask;
    final ProgressDialogFragment dialog;

    CreateMagazineActivityClosure2(CreateMagazineActivity activity, Runnable showDialogTask, ProgressDialogFragment dialog) {
        this.activity = activity;
        this.showDialogTask = showDialogTask;
        this.dialog = dialog;
    }

    @Override
    public final void notifySuccess(FLObject result) {
        FLObject magazineObject = result.getObject("magazine");
        // A response without a "magazine" object, or one that gives no magazine, is handled as a
        // failure with a null message.
        Magazine magazine = magazineObject != null ? JsonUtils.fromJson(magazineObject.toString(), Magazine.class) : null;
        if (magazine == null) {
            notifyFailure(null);
            return;
        }
        FlipboardUtil.logMagazineUsage(magazine, activity.navFrom);
        FlipboardManager.instance.currentUser.addMagazine(magazine);
        activity.magazine = magazine;
        // Hands the new magazine's remote id back to the caller under "extra_created_magazine_id".
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("extra_created_magazine_id", magazine.remoteid));
        FlipboardManager.instance.runOnMainThread(new CreateMagazineActivityClosure2x1(this));
    }

    @Override
    public final void notifyFailure(String message) {
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideProgress(CreateMagazineActivityClosure2.this);
                ProgressToast.showFailure(activity, activity.getString(R.string.please_try_again_later));
            }
        });
    }

    static void hideProgress(CreateMagazineActivityClosure2 listener) {
        // Removing the callback stops a show that is still pending. Only a dialog that was added
        // is dismissed, and the state-loss variant lets this run after the activity has saved its
        // state.
        FlipboardManager.instance.removeCallbacks(listener.showDialogTask);
        if (listener.dialog.isAdded()) {
            listener.dialog.dismissAllowingStateLoss();
        }
    }

    /** On the main thread after success: the progress goes away and the invite step shows. */
    static void hideProgressAndShowInviteStep(CreateMagazineActivityClosure2 listener) {
        hideProgress(listener);
        CreateMagazineActivity.showInviteStep(listener.activity);
    }
}
