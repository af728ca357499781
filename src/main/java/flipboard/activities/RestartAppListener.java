package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;

import flipboard.app.FlipboardApplication;

final class RestartAppListener implements DialogInterface.OnClickListener {
    final SettingsFragment settingsActivity;

    RestartAppListener(SettingsFragment appSettingsFragment) {
        this.settingsActivity = appSettingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FlipboardApplication.restartApp(this.settingsActivity.activity, new Intent(this.settingsActivity.activity, LaunchActivity.class));
    }
}
