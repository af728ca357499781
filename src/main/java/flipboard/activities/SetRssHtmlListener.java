package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

final class SetRssHtmlListener implements DialogInterface.OnClickListener {
    final FLEditText editText;
    final SettingsFragment settingsActivity;

    SetRssHtmlListener(SettingsFragment appSettingsFragment, FLEditText editText) {
        this.settingsActivity = appSettingsFragment;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String trimmed = this.editText.getText().toString().trim().replace(" ", "");
        if (trimmed.isEmpty()) {
            this.settingsActivity.prefs.edit().remove("override_rss_html").apply();
        } else {
            this.editText.setText(trimmed);
            this.settingsActivity.prefs.edit().putString("override_rss_html", trimmed).apply();
        }
        SettingsFragment.refreshSummaryByKey(this.settingsActivity, "override_rss_html");
    }
}
