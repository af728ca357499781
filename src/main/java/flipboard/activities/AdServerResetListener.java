package flipboard.activities;

import android.content.DialogInterface;

import java.util.HashSet;

final class AdServerResetListener implements DialogInterface.OnClickListener {
    final SettingsFragment settingsActivity;

    AdServerResetListener(SettingsFragment appSettingsFragment) {
        this.settingsActivity = appSettingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.settingsActivity.prefs.edit().putString("adserver_baseurl", SettingsFragment.defaultAdServerUrl()).putStringSet("ad_server_base_urls", new HashSet()).putInt("ad_server_base_urls_size", 0).apply();
        this.settingsActivity.preferenceChangeListener.onPreferenceChange(this.settingsActivity.findPreference("adserver_baseurl"), SettingsFragment.defaultAdServerUrl());
        this.settingsActivity.showRestartDialog();
    }
}
