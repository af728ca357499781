/*
 * Reads a version string typed into a dialog and sets it as the app version through the settings
 * fragment.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

/**
* Accepts the user-defined override URL.
*/
final class AppVersionOverrideListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;
    final FLEditText editText;
    final String suffix;

    AppVersionOverrideListener(SettingsFragment fragment, FLEditText editText, String suffix) {
        this.fragment = fragment;
        this.editText = editText;
        this.suffix = suffix;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Trims the input and removes every inner space, so " 1.2 .3 " becomes "1.2.3".
        String trimmed = editText.getText().toString().trim().replace(" ", "");
        // Typing the build's own version number restores the plain version name. Any other input
        // is stored marked as an override, for example "1.2.3" becomes "1.2.3-override" followed
        // by the suffix.
        if (SettingsFragment.versionNumber.equals(trimmed)) {
            SettingsFragment.setAppVersion(fragment, SettingsFragment.appVersionName);
        }
        else {
            SettingsFragment.setAppVersion(fragment, trimmed + "-override" + suffix);
        }
    }
}
