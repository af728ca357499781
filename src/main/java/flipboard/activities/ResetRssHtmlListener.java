/*
 * Resets the RSS HTML override. It puts the config's feed template URL back in the field, removes
 * the stored override and refreshes its summary.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

final class ResetRssHtmlListener implements DialogInterface.OnClickListener {
    final FLEditText editText;
    final SettingsFragment fragment;

    ResetRssHtmlListener(SettingsFragment fragment, FLEditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The field shows the config value so it no longer shows the removed override.
        this.editText.setText(this.fragment.flipboardManager.getConfigSetting().FeedTemplateHTMLURLString);
        this.fragment.prefs.edit().remove("override_rss_html").apply();
        SettingsFragment.refreshSummaryByKey(this.fragment, "override_rss_html");
    }
}
