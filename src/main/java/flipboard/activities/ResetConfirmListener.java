/*
 * Only the first item of this list dialog acts: it closes the dialog and opens the fragment's
 * add-ad-server dialog. Other items do nothing.
 */
package flipboard.activities;

import android.content.DialogInterface;

final class ResetConfirmListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    ResetConfirmListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        if (index == 0) {
            dialog.dismiss();
            SettingsFragment.showAddAdServerDialog(this.fragment);
        }
    }
}
