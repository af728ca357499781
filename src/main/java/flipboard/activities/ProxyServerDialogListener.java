package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

final class ProxyServerDialogListener implements DialogInterface.OnClickListener {
    final SettingsFragment settingsActivity;
    final FLEditText editText;

    ProxyServerDialogListener(SettingsFragment appSettingsFragment, FLEditText editText) {
        this.settingsActivity = appSettingsFragment;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String userValue = this.editText.getText().toString().trim().replace(" ", "");
        this.settingsActivity.prefs.edit().putString("flipmag_proxy_server", userValue).apply();
        this.settingsActivity.preferenceChangeListener.onPreferenceChange(this.settingsActivity.findPreference("flipmag_proxy_server"), userValue);
    }
}
