package flipboard.activities;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    final SettingsFragment settingsActivity;

    DialogDismissListener(SettingsFragment settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.settingsActivity.showAdServerDialog();
    }
}
