/*
 * Handles a pick in the main-server chooser. It stores the chosen base URL, the known URL set and
 * that set's size, passes the value to the shared change listener so the summary updates, and
 * shows the restart prompt.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.dialog.FLMaterialDialog;

import java.util.HashSet;

final class ServerChoiceListener implements DialogInterface.OnClickListener {
    final String[] choices;
    final String currentServer;
    final HashSet serverUrls;
    final SettingsFragment fragment;

    ServerChoiceListener(SettingsFragment fragment, String[] choices, String currentServer, HashSet serverUrls) {
        this.fragment = fragment;
        this.choices = choices;
        this.currentServer = currentServer;
        this.serverUrls = serverUrls;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        // The dialog's selected index is used and `index` is ignored, so the dialog must be an
        // FLMaterialDialog or the cast throws.
        int selectedIndex = ((FLMaterialDialog) dialog).getSelectedIndex();
        String val = this.choices[selectedIndex];
        // Picking the server already in use writes nothing and shows no restart prompt.
        if (!val.equals(this.currentServer)) {
            this.fragment.prefs.edit().putString("server_baseurl", val).putStringSet("server_base_urls", this.serverUrls).putInt("server_base_urls_size", this.serverUrls.size()).apply();
            this.fragment.preferenceChangeListener.onPreferenceChange(this.fragment.findPreference("server_baseurl"), val);
            this.fragment.showRestartDialog();
        }
    }
}
