/*
 * Accepts text of at most 150 characters and rejects anything longer; the isEmpty flag plays no
 * part, so empty text passes.
 */
package flipboard.activities;

import com.rengwuxian.materialedittext.validation.METValidator;

final class UsernameLengthValidator extends METValidator {

    final UpdateAccountActivity activity;

    UsernameLengthValidator(UpdateAccountActivity activity, String s) {
        super(s);
        this.activity = activity;
    }

    @Override
    public final boolean isValid(CharSequence text, boolean isEmpty) {
        return text.length() <= 150;
    }

}
