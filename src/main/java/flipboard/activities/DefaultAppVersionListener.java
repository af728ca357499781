/*
 * Restores the app version to the default version name through the settings fragment, whichever
 * button index arrives.
 */
package flipboard.activities;

import android.content.DialogInterface;

/**
* Resets the server URL setting.
*/
final class DefaultAppVersionListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    DefaultAppVersionListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsFragment.setAppVersion(fragment, SettingsFragment.appVersionName);
    }
}
