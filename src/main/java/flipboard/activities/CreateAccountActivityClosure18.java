/*
 * Validator for a required field with an upper bound. Empty text fails with the required-field
 * message, text over 64 chars fails with the too-long message, and 1 to 64 chars pass. The text is
 * not trimmed, so 64 chars is accepted and 65 is rejected.
 */
package flipboard.activities;

import flipboard.app.R;
import com.rengwuxian.materialedittext.validation.METValidator;

final class CreateAccountActivityClosure18 extends METValidator {
   final CreateAccountActivity activity;

   CreateAccountActivityClosure18(CreateAccountActivity activity, String errorMessage) {
      super(errorMessage);
      this.activity = activity;
   }

   @Override
   public final boolean isValid(CharSequence text, boolean isEmpty) {
      boolean valid;
      if(text.length() == 0) {
         this.errorMessage = this.activity.getString(R.string.fl_account_reason_required);
         valid = false;
      } else if(text.length() > 64) {
         this.errorMessage = this.activity.getString(R.string.fl_account_reason_too_long);
         valid = false;
      } else {
         valid = true;
      }

      return valid;
   }
}
