package flipboard.activities;

import android.content.DialogInterface;

final class ClearOrderOverrideListener implements DialogInterface.OnClickListener {
    final SettingsFragment settingsActivity;

    ClearOrderOverrideListener(SettingsFragment appSettingsFragment) {
        this.settingsActivity = appSettingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.settingsActivity.prefs.edit().remove("order_override").apply();
        SettingsFragment.refreshSummaryByKey(this.settingsActivity, "order_override");
    }
}
