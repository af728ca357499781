/*
 * Relaunches the app from the dialog button, passing an intent for LaunchActivity built on the
 * fragment's activity.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;

import flipboard.app.FlipboardApplication;

final class RestartAppListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    RestartAppListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FlipboardApplication.restartApp(this.fragment.activity, new Intent(this.fragment.activity, LaunchActivity.class));
    }
}
