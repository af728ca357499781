package flipboard.activities;

import android.content.DialogInterface;

final class ClearFlipmag2UrlListener implements DialogInterface.OnClickListener {
    final SettingsFragment settingsActivity;

    ClearFlipmag2UrlListener(SettingsFragment appSettingsFragment) {
        this.settingsActivity = appSettingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.settingsActivity.prefs.edit().remove("flipmag2_url").apply();
        SettingsFragment.refreshSummaryByKey(this.settingsActivity, "flipmag2_url");
    }
}
