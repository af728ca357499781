package flipboard.activities;

import android.text.Editable;

import flipboard.gui.SimpleTextWatcher;
import flipboard.model.Magazine;

/**
 * Keeps the magazine title within the length a magazine title may have.
 */
final class CreateMagazineActivityClosure4 extends SimpleTextWatcher {
    final CreateMagazineActivity activity;

    CreateMagazineActivityClosure4(CreateMagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (s.length() > Magazine.MAX_TITLE_CHARS) {
            s.delete(Magazine.MAX_TITLE_CHARS, s.length());
        }
    }
}
