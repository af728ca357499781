package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

final class ResetRssHtmlListener implements DialogInterface.OnClickListener {
    final FLEditText editText;
    final SettingsFragment settingsActivity;

    ResetRssHtmlListener(SettingsFragment appSettingsFragment, FLEditText editText) {
        this.settingsActivity = appSettingsFragment;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.editText.setText(this.settingsActivity.flipboardManager.getConfigSetting().FeedTemplateHTMLURLString);
        this.settingsActivity.prefs.edit().remove("override_rss_html").apply();
        SettingsFragment.refreshSummaryByKey(this.settingsActivity, "override_rss_html");
    }
}
