package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

final class SetFlipmag2UrlListener implements DialogInterface.OnClickListener {
    final FLEditText editText;
    final SettingsFragment settingsActivity;

    SetFlipmag2UrlListener(SettingsFragment appSettingsFragment, FLEditText editText) {
        this.settingsActivity = appSettingsFragment;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.settingsActivity.prefs.edit().putString("flipmag2_url", String.valueOf(this.editText.getText())).apply();
        SettingsFragment.refreshSummaryByKey(this.settingsActivity, "flipmag2_url");
    }
}
