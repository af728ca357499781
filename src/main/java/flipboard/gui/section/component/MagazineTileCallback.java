/*
 * Handles the result of a magazine move sent from MagazineTileAdapter.setItem. Success takes no
 * action. On failure it rebuilds the grid from the current user's magazines with the same mode
 * flags and shows a retry message.
 */
package flipboard.gui.section.component;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.DisplayUtil;

final class MagazineTileCallback implements FlapCallback {
    final MagazineTileAdapter adapter;

    MagazineTileCallback(MagazineTileAdapter magazineTileAdapter) {
        this.adapter = magazineTileAdapter;
    }

    @Override
    public final void notifySuccess(Object result) {
    }

    @Override
    public final void notifyFailure(String message) {
        // A refused move puts the tiles back in the order of the user's magazines, which the drag
        // left unchanged, and warns the user.
        final MagazineGridComponent owner = this.adapter.owner;
        // Posted to the main thread because both steps touch views.
        FlipboardManager.instance.postToMainThread(new Runnable() {
            @Override
            public void run() {
                owner.setMagazines(FlipboardManager.instance.currentUser.getAllMagazines(), owner.ownerMode, owner.selectionEnabled);
                FlipboardActivity activity = (FlipboardActivity) DisplayUtil.findActivity(owner.gridView.getContext());
                // The toast is skipped when the grid's context has no activity or the activity is
                // not resumed; the grid is rebuilt either way.
                if (activity != null && activity.resumed) {
                    ProgressToast.showFailure(activity, activity.getString(R.string.please_try_again_later));
                }
            }
        });
    }
}
