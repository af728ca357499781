/*
 * Resets the main server. It closes the dialog, stores the fixed base URL, empties the known URL
 * set and sets its size to zero, updates the summary through the change listener, and prompts for
 * a restart.
 */
package flipboard.activities;

import android.content.DialogInterface;

import java.util.HashSet;

final class ResetServerListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    ResetServerListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The URL literal is repeated on the next line, so both must change together.
        this.fragment.prefs.edit().putString("server_baseurl", "https://server-prod.example").putStringSet("server_base_urls", new HashSet()).putInt("server_base_urls_size", 0).apply();
        this.fragment.preferenceChangeListener.onPreferenceChange(this.fragment.findPreference("server_baseurl"), "https://server-prod.example");
        this.fragment.showRestartDialog();
    }
}
