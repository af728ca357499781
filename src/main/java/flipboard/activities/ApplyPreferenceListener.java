package flipboard.activities;

import android.content.DialogInterface;

final class ApplyPreferenceListener implements DialogInterface.OnClickListener {
    final SettingsFragment settingsActivity;

    ApplyPreferenceListener(SettingsFragment appSettingsFragment) {
        this.settingsActivity = appSettingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.settingsActivity.flipboardManager.restartApp(this.settingsActivity.flipboardActivity);
    }
}
