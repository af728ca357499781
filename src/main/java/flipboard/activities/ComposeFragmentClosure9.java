package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListenerAdapter;

/**
 * Closes the dialog when it is cancelled. Other dialog events keep the adapter's default handling.
 */
final class ComposeFragmentClosure9 extends DialogListenerAdapter {
    final ComposeFragment fragment;

    ComposeFragmentClosure9(ComposeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogFragment dialog) {
        dialog.dismiss();
    }
}
