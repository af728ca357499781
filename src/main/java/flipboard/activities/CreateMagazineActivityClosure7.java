/*
 * Counts lines from one and adds one at each newline.
 */
package flipboard.activities;

import android.text.Editable;

import flipboard.gui.SimpleTextWatcher;

/**
 * Keeps the magazine description to the lines that the magazine editor allows (8).
 */
final class CreateMagazineActivityClosure7 extends SimpleTextWatcher {
    final CreateMagazineActivity activity;

    CreateMagazineActivityClosure7(CreateMagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        int lines = 1;
        for (int i = 0; i < s.length(); i++) {
            // At the eighth newline the count reaches 9, so that newline and everything after it
            // are deleted, leaving eight lines.
            if (s.charAt(i) == '\n' && ++lines > 8) {
                s.delete(i, s.length());
                return;
            }
        }
    }
}
