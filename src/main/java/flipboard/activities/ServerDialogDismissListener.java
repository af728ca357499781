package flipboard.activities;

import android.content.DialogInterface;

/**
* Shows the server URL dialog again once the dialog is dismissed.
*/
final class ServerDialogDismissListener implements DialogInterface.OnDismissListener {

    final SettingsFragment fragment;

    ServerDialogDismissListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        fragment.showServerUrlDialog();
    }
}
