/*
 * Handles a pick in the ad-server chooser dialog. It stores the chosen base URL, the known URL set
 * and that set's size in the fragment's preferences. It then passes the new value to the shared
 * change listener so the summary updates, and shows the restart prompt.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.dialog.FLMaterialDialog;

import java.util.HashSet;

final class AdServerChoiceListener implements DialogInterface.OnClickListener {
    final String[] choices;
    final String currentServer;
    final HashSet serverUrls;
    final SettingsFragment fragment;

    AdServerChoiceListener(SettingsFragment fragment, String[] choices, String currentServer, HashSet serverUrls) {
        this.fragment = fragment;
        this.choices = choices;
        this.currentServer = currentServer;
        this.serverUrls = serverUrls;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog's own selected index is used instead of `which`, so the dialog must be an
        // FLMaterialDialog or the cast throws.
        int selectedIndex = ((FLMaterialDialog) dialog).getSelectedIndex();
        String choice = this.choices[selectedIndex];
        // Picking the server already in use writes nothing and shows no restart prompt.
        if (!choice.equals(this.currentServer)) {
            this.fragment.prefs.edit().putString("adserver_baseurl", choice).putStringSet("ad_server_base_urls", this.serverUrls).putInt("ad_server_base_urls_size", this.serverUrls.size()).apply();
            this.fragment.preferenceChangeListener.onPreferenceChange(this.fragment.findPreference("adserver_baseurl"), choice);
            this.fragment.showRestartDialog();
        }
    }
}
