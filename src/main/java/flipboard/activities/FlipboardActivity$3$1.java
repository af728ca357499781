/*
 * Listener for the discard-confirmation dialog opened from the report-issue form. Confirming
 * closes this dialog and the report dialog, then calls TelescopeLayout.cleanUp on the activity;
 * the neutral button closes only the confirmation and leaves the form open.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import com.mattprecious.telescope.TelescopeLayout;

import flipboard.gui.dialog.DialogListenerAdapter;

final class FlipboardActivity$3$1 extends DialogListenerAdapter {
    final FlipboardActivityClosure3 parent;
    /**
     * The report dialog that stays open underneath the confirmation.
     */
    final DialogFragment dialog;

    FlipboardActivity$3$1(FlipboardActivityClosure3 parent, DialogFragment dialog) {
        super();
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public final void onPositiveClick(DialogFragment fragment) {
        fragment.dismiss();
        this.dialog.dismiss();
        TelescopeLayout.cleanUp(fragment.getActivity());
    }

    @Override
    public final void onNeutralClick(DialogFragment fragment) {
        fragment.dismiss();
    }
}
