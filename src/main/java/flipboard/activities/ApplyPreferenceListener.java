/*
 * Restarts the app through the fragment's manager when the dialog button is pressed, passing the
 * fragment's activity.
 */
package flipboard.activities;

import android.content.DialogInterface;

final class ApplyPreferenceListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    ApplyPreferenceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.flipboardManager.restartApp(this.fragment.flipboardActivity);
    }
}
