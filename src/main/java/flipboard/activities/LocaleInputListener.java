/*
 * Stores the locale typed in the custom entry dialog, then refreshes the summary and prompts for a
 * restart.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

final class LocaleInputListener implements DialogInterface.OnClickListener {
    final FLEditText editText;
    final LocaleChoiceListener choiceListener;

    LocaleInputListener(LocaleChoiceListener choiceListener, FLEditText editText) {
        this.choiceListener = choiceListener;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every space is removed, so " en _US " becomes "en_US". An empty result clears the
        // override instead of storing an empty string.
        String val = this.editText.getText().toString().trim().replace(" ", "");
        if (val.isEmpty()) {
            this.choiceListener.fragment.prefs.edit().remove("locale_override").apply();
        } else {
            this.choiceListener.fragment.prefs.edit().putString("locale_override", val).apply();
        }
        // The field is rewritten with the cleaned value so it matches what was stored.
        this.editText.setText(val);
        SettingsFragment.refreshSummaryByKey(this.choiceListener.fragment, "locale_override");
        this.choiceListener.fragment.showRestartDialog();
    }
}
