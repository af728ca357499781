/*
 * Resets the ad server. It closes the dialog, stores the SettingsFragment default URL, empties the
 * known URL set and sets its size to zero, updates the summary through the change listener, and
 * prompts for a restart.
 */
package flipboard.activities;

import android.content.DialogInterface;

import java.util.HashSet;

final class AdServerResetListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    AdServerResetListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The size key is set to zero together with the emptied set, so the two stay in step.
        this.fragment.prefs.edit().putString("adserver_baseurl", SettingsFragment.defaultAdServerUrl()).putStringSet("ad_server_base_urls", new HashSet()).putInt("ad_server_base_urls_size", 0).apply();
        this.fragment.preferenceChangeListener.onPreferenceChange(this.fragment.findPreference("adserver_baseurl"), SettingsFragment.defaultAdServerUrl());
        this.fragment.showRestartDialog();
    }
}
