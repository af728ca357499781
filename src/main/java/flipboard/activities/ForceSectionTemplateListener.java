/*
 * Sets the static forced section template from a list dialog, then refreshes that preference's
 * summary.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.app.FlipboardApplication;

final class ForceSectionTemplateListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    ForceSectionTemplateListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Item 0 clears the override. Item n maps to validTemplates index n-1, so item 3 forces
        // validTemplates.get(2).
        if (which == 0) {
            SettingsFragment.forcedSectionTemplate = null;
        } else {
            SettingsFragment.forcedSectionTemplate = FlipboardApplication.instance.validTemplates.get(which - 1);
        }
        SettingsFragment.refreshSummaryByKey(this.fragment, "pref_key_force_section_template");
    }
}
