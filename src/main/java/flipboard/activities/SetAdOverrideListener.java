/*
 * Stores the field's text as the ad override without trimming, then refreshes its summary. An
 * empty field stores an empty string; ClearAdOverrideListener removes the key.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

final class SetAdOverrideListener implements DialogInterface.OnClickListener {
    final FLEditText editText;
    final SettingsFragment fragment;

    SetAdOverrideListener(SettingsFragment fragment, FLEditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.prefs.edit().putString("ad_override", String.valueOf(this.editText.getText())).apply();
        SettingsFragment.refreshSummaryByKey(this.fragment, "ad_override");
    }
}
