/*
 * Cancelling the edit progress dialog only dismisses it. The edit request and EditMagazineCallback
 * keep running.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListenerAdapter;

final class ProgressDialogListener extends DialogListenerAdapter {
    final EditMagazineFragment fragment;

    ProgressDialogListener(EditMagazineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }
}
