package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

final class SetAdOverrideListener implements DialogInterface.OnClickListener {
    final FLEditText editText;
    final SettingsFragment settingsActivity;

    SetAdOverrideListener(SettingsFragment appSettingsFragment, FLEditText editText) {
        this.settingsActivity = appSettingsFragment;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.settingsActivity.prefs.edit().putString("ad_override", String.valueOf(this.editText.getText())).apply();
        SettingsFragment.refreshSummaryByKey(this.settingsActivity, "ad_override");
    }
}
