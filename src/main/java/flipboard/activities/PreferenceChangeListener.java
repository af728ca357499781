package flipboard.activities;

import android.content.pm.ActivityInfo;
import android.preference.ListPreference;
import android.preference.Preference;

import flipboard.app.FlipboardApplication;

final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment settingsActivity;

    PreferenceChangeListener(SettingsFragment appSettingsFragment) {
        this.settingsActivity = appSettingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        String newValue = value.toString();
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int newEntryIndex = listPreference.findIndexOfValue(newValue);
            preference.setSummary(newEntryIndex >= 0 ? listPreference.getEntries()[newEntryIndex] : null);
        } else {
            preference.setSummary(newValue);
        }
        switch (preference.getKey()) {
            case "pref_key_first_launch_experiment_override":
            case "pref_key_persistent_hints_experiment_override":
            case "pref_key_text_override":
                if (this.settingsActivity.initialized) {
                    this.settingsActivity.showRestartDialog();
                    return true;
                }
                break;
            case "pref_font_size":
                FlipboardApplication.instance.updateFontScale();
                if (this.settingsActivity.dirty) {
                    this.settingsActivity.flipboardActivity.restartActivity();
                }
                SettingsFragment.markDirty(this.settingsActivity);
                return true;
            case "pref_app_mode":
                this.settingsActivity.prefs.edit().putString("pref_app_mode", newValue).apply();
                if (Integer.parseInt(this.settingsActivity.prefs.getString("pref_app_mode", "2")) == 0) {
                    this.settingsActivity.flipboardActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    this.settingsActivity.flipboardActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
                boolean reset = FlipboardApplication.instance.isTabletLayout;
                FlipboardApplication.instance.loadAppModeSettings(this.settingsActivity.prefs);
                if (this.settingsActivity.initialized && reset != FlipboardApplication.instance.isTabletLayout) {
                    this.settingsActivity.showRestartDialog();
                    break;
                }
        }
        return true;
    }
}
