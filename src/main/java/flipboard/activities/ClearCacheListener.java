package flipboard.activities;

import android.content.DialogInterface;

import flipboard.util.FlipboardUtil;

final class ClearCacheListener implements DialogInterface.OnClickListener {
    final SettingsFragment settingsActivity;

    ClearCacheListener(SettingsFragment appSettingsFragment) {
        this.settingsActivity = appSettingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FlipboardUtil.resetStaticCaches();
        this.settingsActivity.showRestartDialog();
    }
}
