/*
 * Implements every DialogListener callback as an empty method, so a subclass overrides only the
 * events it cares about; being abstract, it must be subclassed, often anonymously.
 */
package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

public abstract class DialogListenerAdapter implements DialogListener {
    @Override
    public void onPositiveClick(DialogFragment dialog) {
    }

    @Override
    public void onNeutralClick(DialogFragment dialog) {
    }

    @Override
    public void onNegativeClick() {
    }

    @Override
    public void onItemSelected(DialogFragment dialog, int which) {
    }

    @Override
    public void onCancel(DialogFragment dialog) {
    }

    @Override
    public void onDismiss(DialogFragment dialog) {
    }
}
