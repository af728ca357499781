/*
 * Applies the high-density cover template picked in a list dialog to the manager's preferences,
 * then refreshes the summary and prompts for a restart.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.service.FlipboardManager;

final class HighDensityCoverListener implements DialogInterface.OnClickListener {
    final String[] choices;
    final SettingsFragment fragment;

    HighDensityCoverListener(SettingsFragment fragment, String[] choices) {
        this.fragment = fragment;
        this.choices = choices;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Item 0 removes the key instead of storing choices[0]. Every other item stores its own
        // entry, so which=2 stores choices[2].
        if (which == 0) {
            FlipboardManager.instance.preferences.edit().remove("pref_high_density_cover_template").apply();
        } else {
            FlipboardManager.instance.preferences.edit().putString("pref_high_density_cover_template", this.choices[which]).apply();
        }
        SettingsFragment.refreshSummaryByKey(this.fragment, "pref_high_density_cover_template");
        this.fragment.showRestartDialog();
    }
}
