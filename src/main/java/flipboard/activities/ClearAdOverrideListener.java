package flipboard.activities;

import android.content.DialogInterface;

final class ClearAdOverrideListener implements DialogInterface.OnClickListener {
    final SettingsFragment settingsActivity;

    ClearAdOverrideListener(SettingsFragment appSettingsFragment) {
        this.settingsActivity = appSettingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.settingsActivity.prefs.edit().remove("ad_override").apply();
        SettingsFragment.refreshSummaryByKey(this.settingsActivity, "ad_override");
    }
}
