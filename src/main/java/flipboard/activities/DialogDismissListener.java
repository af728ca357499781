/*
 * Reopens the fragment's ad-server dialog whenever the dialog it is attached to is dismissed.
 */
package flipboard.activities;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    final SettingsFragment fragment;

    DialogDismissListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.fragment.showAdServerDialog();
    }
}
