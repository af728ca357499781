/*
 * Shared change listener for the settings fragment. Other listeners call it directly after writing
 * a value. It first shows the new value as the summary, then runs side effects for certain keys:
 * override keys prompt a restart once the fragment is initialized, font size rescales fonts, and
 * app mode sets orientation and reloads mode settings. It always returns true.
 */
package flipboard.activities;

import android.content.pm.ActivityInfo;
import android.preference.ListPreference;
import android.preference.Preference;

import flipboard.app.FlipboardApplication;

final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;

    PreferenceChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // `value` must not be null, because toString on null throws.
        String newValue = value.toString();
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int newEntryIndex = listPreference.findIndexOfValue(newValue);
            // A list preference shows the label of the matching entry, not the raw value. For
            // example, value "2" at entry index 1 shows getEntries()[1]. A value with no match
            // gives index -1 and clears the summary.
            preference.setSummary(newEntryIndex >= 0 ? listPreference.getEntries()[newEntryIndex] : null);
        } else {
            preference.setSummary(newValue);
        }
        switch (preference.getKey()) {
            case "pref_key_first_launch_experiment_override":
            case "pref_key_persistent_hints_experiment_override":
            case "pref_key_text_override":
                if (this.fragment.initialized) {
                    this.fragment.showRestartDialog();
                    return true;
                }
                break;
            case "pref_font_size":
                FlipboardApplication.instance.updateFontScale();
                // The activity restarts only if the dirty flag was already set, since markDirty
                // runs after this check.
                if (this.fragment.dirty) {
                    this.fragment.flipboardActivity.restartActivity();
                }
                SettingsFragment.markDirty(this.fragment);
                return true;
            case "pref_app_mode":
                // Written here because a change listener runs before the preference saves the new
                // value, and the next line reads it back.
                this.fragment.prefs.edit().putString("pref_app_mode", newValue).apply();
                // Mode 0 locks the screen to portrait. Any other mode, including the default "2"
                // when the key is unset, lets the user rotate. A value that is not a number throws
                // NumberFormatException.
                if (Integer.parseInt(this.fragment.prefs.getString("pref_app_mode", "2")) == 0) {
                    this.fragment.flipboardActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    this.fragment.flipboardActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
                // The tablet-layout flag is read before the mode settings reload, so a restart is
                // prompted only when the layout kind actually changes.
                boolean reset = FlipboardApplication.instance.isTabletLayout;
                FlipboardApplication.instance.loadAppModeSettings(this.fragment.prefs);
                if (this.fragment.initialized && reset != FlipboardApplication.instance.isTabletLayout) {
                    this.fragment.showRestartDialog();
                    break;
                }
        }
        return true;
    }
}
