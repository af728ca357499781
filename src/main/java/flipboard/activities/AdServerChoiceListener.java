package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.dialog.FLMaterialDialog;

import java.util.HashSet;

final class AdServerChoiceListener implements DialogInterface.OnClickListener {
    final String[] choices;
    final String currentServer;
    final HashSet hashSet;
    final SettingsFragment settingsActivity;

    AdServerChoiceListener(SettingsFragment appSettingsFragment, String[] choices, String currentServer, HashSet hashSet) {
        this.settingsActivity = appSettingsFragment;
        this.choices = choices;
        this.currentServer = currentServer;
        this.hashSet = hashSet;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int selectedIndex = ((FLMaterialDialog) dialog).getSelectedIndex();
        String choice = this.choices[selectedIndex];
        if (!choice.equals(this.currentServer)) {
            this.settingsActivity.prefs.edit().putString("adserver_baseurl", choice).putStringSet("ad_server_base_urls", this.hashSet).putInt("ad_server_base_urls_size", this.hashSet.size()).apply();
            this.settingsActivity.preferenceChangeListener.onPreferenceChange(this.settingsActivity.findPreference("adserver_baseurl"), choice);
            this.settingsActivity.showRestartDialog();
        }
    }
}
