package flipboard.activities;

import android.text.Editable;
import android.text.TextWatcher;

import flipboard.model.Magazine;

/**
 * Keeps the magazine title within the length a magazine title may have.
 */
final class CreateMagazineActivityClosure4 implements TextWatcher {
    final CreateMagazineActivity activity;

    CreateMagazineActivityClosure4(CreateMagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (s.length() > Magazine.MAX_TITLE_CHARS) {
            s.delete(Magazine.MAX_TITLE_CHARS, s.length());
        }
    }
}
