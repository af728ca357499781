package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.dialog.FLMaterialDialog;

import java.util.HashSet;

final class ServerChoiceListener implements DialogInterface.OnClickListener {
    final String[] choices;
    final String currentServer;
    final HashSet hashSet;
    final SettingsFragment settingsActivity;

    ServerChoiceListener(SettingsFragment appSettingsFragment, String[] strArr, String str, HashSet hashSet) {
        this.settingsActivity = appSettingsFragment;
        this.choices = strArr;
        this.currentServer = str;
        this.hashSet = hashSet;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        int whichLong = ((FLMaterialDialog) dialog).getSelectedIndex();
        String val = this.choices[whichLong];
        if (!val.equals(this.currentServer)) {
            this.settingsActivity.prefs.edit().putString("server_baseurl", val).putStringSet("server_base_urls", this.hashSet).putInt("server_base_urls_size", this.hashSet.size()).apply();
            this.settingsActivity.preferenceChangeListener.onPreferenceChange(this.settingsActivity.findPreference("server_baseurl"), val);
            this.settingsActivity.showRestartDialog();
        }
    }
}
