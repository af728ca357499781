/*
 * Stores the field's text as the flipmag2 URL without trimming, then refreshes its summary. An
 * empty field stores an empty string; ClearFlipmag2UrlListener removes the key.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

final class SetFlipmag2UrlListener implements DialogInterface.OnClickListener {
    final FLEditText editText;
    final SettingsFragment fragment;

    SetFlipmag2UrlListener(SettingsFragment fragment, FLEditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.prefs.edit().putString("flipmag2_url", String.valueOf(this.editText.getText())).apply();
        SettingsFragment.refreshSummaryByKey(this.fragment, "flipmag2_url");
    }
}
