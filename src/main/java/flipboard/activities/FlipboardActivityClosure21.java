/*
 * Task that, while the activity is resumed, counts how often the hidden build has been opened.
 * Once the count reaches the configured limit, it shows an upgrade dialog whose update button
 * opens the configured download URL through FlipboardActivity$21$1. The count is kept in shared
 * preferences under hiddenVersionOpenedCount, so it persists across launches.
 */
package flipboard.activities;

import android.content.SharedPreferences;

import flipboard.app.R;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.service.FlipboardManager;

final class FlipboardActivityClosure21 implements Runnable {
    final FlipboardActivity activity;

    FlipboardActivityClosure21(FlipboardActivity activityThree) {
        this.activity = activityThree;
    }

    @Override
    public final void run() {
        if (this.activity.resumed) {
            int forceUpgradeHiddenLauncherIconBuildAfterViewSectionOrItemCount = FlipboardManager.instance.getConfigSetting().forceUpgradeHiddenLauncherIconBuildAfterViewSectionOrItemCount;
            // A config value of 0 is treated as unset and replaced by the default limit of 10.
            if (forceUpgradeHiddenLauncherIconBuildAfterViewSectionOrItemCount == 0) {
                forceUpgradeHiddenLauncherIconBuildAfterViewSectionOrItemCount = 10;
            }
            // Count openings of the hidden build until the upgrade prompt is due
            SharedPreferences sharedPreferences = FlipboardManager.instance.preferences;
            int value = sharedPreferences.getInt("hiddenVersionOpenedCount", 0);
            // Each run below the limit only increments the count. With a limit of 10, the runs
            // that read 0 through 9 store 1 through 10 and return. The run that reads 10 goes on
            // to the dialog, and so does every later run, because the count is no longer
            // increased.
            if (value < forceUpgradeHiddenLauncherIconBuildAfterViewSectionOrItemCount) {
                sharedPreferences.edit().putInt("hiddenVersionOpenedCount", value + 1).apply();
                return;
            }
            String str = FlipboardManager.instance.getConfigSetting().AppDownloadURL;
            // A null URL, or one of two characters or fewer, means no dialog is shown, even after
            // the limit is reached.
            if (str != null && str.length() > 2) {
                SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
                String string = this.activity.getResources().getString(R.string.cn_upgrade_hidden_version_alert_message);
                simpleDialogFragment.positiveText = this.activity.getString(R.string.update_button);
                simpleDialogFragment.listener = new FlipboardActivity$21$1(this, str);
                simpleDialogFragment.setNeutralText(R.string.cancel_button);
                simpleDialogFragment.title = this.activity.getResources().getString(R.string.upgrade_alert_title);
                simpleDialogFragment.message = string;
                simpleDialogFragment.show(this.activity.getSupportFragmentManager(), "china_mobile_upgrade");
            }
        }
    }
}
