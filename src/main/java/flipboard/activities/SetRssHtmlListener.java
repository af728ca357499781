/*
 * Saves or clears the RSS HTML override typed in a dialog, then refreshes its summary.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

final class SetRssHtmlListener implements DialogInterface.OnClickListener {
    final FLEditText editText;
    final SettingsFragment fragment;

    SetRssHtmlListener(SettingsFragment fragment, FLEditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every space is removed, so " a b " becomes "ab". An empty result removes the key instead
        // of storing an empty string.
        String trimmed = this.editText.getText().toString().trim().replace(" ", "");
        if (trimmed.isEmpty()) {
            this.fragment.prefs.edit().remove("override_rss_html").apply();
        } else {
            // Only a non-empty result is written back, so the field shows exactly what was stored.
            this.editText.setText(trimmed);
            this.fragment.prefs.edit().putString("override_rss_html", trimmed).apply();
        }
        SettingsFragment.refreshSummaryByKey(this.fragment, "override_rss_html");
    }
}
