package flipboard.activities;

import android.content.DialogInterface;

import java.util.HashSet;

final class ResetServerListener implements DialogInterface.OnClickListener {
    final SettingsFragment settingsActivity;

    ResetServerListener(SettingsFragment appSettingsFragment) {
        this.settingsActivity = appSettingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.settingsActivity.prefs.edit().putString("server_baseurl", "https://server-prod.example").putStringSet("server_base_urls", new HashSet()).putInt("server_base_urls_size", 0).apply();
        this.settingsActivity.preferenceChangeListener.onPreferenceChange(this.settingsActivity.findPreference("server_baseurl"), "https://server-prod.example");
        this.settingsActivity.showRestartDialog();
    }
}
