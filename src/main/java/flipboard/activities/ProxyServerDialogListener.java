/*
 * Saves the proxy server typed in a dialog and passes it to the shared change listener so the
 * summary shows it.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

final class ProxyServerDialogListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;
    final FLEditText editText;

    ProxyServerDialogListener(SettingsFragment fragment, FLEditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every space is removed. Unlike the locale and RSS entries, an empty result is still
        // stored as an empty string instead of removing the key.
        String userValue = this.editText.getText().toString().trim().replace(" ", "");
        this.fragment.prefs.edit().putString("flipmag_proxy_server", userValue).apply();
        this.fragment.preferenceChangeListener.onPreferenceChange(this.fragment.findPreference("flipmag_proxy_server"), userValue);
    }
}
