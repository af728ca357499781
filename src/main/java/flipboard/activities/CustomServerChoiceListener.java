/*
 * Closes the choice dialog and opens the add-server dialog through the settings fragment. Any
 * other item index does nothing here.
 */
package flipboard.activities;

import android.content.DialogInterface;

/**
* Handles selection of the first dialog item.
*/
final class CustomServerChoiceListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    CustomServerChoiceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            dialog.dismiss();
            SettingsFragment.showAddServerDialog(fragment);
        }
    }
}
