/*
 * Email validator for the account form. Empty input fails with the required-field message. Other
 * input must pass a rough shape check or it fails with the invalid-email message. Each failure
 * first overwrites the validator's errorMessage and then returns false.
 */
package flipboard.activities;

import flipboard.app.R;
import com.rengwuxian.materialedittext.validation.METValidator;

final class CreateAccountActivityClosure16 extends METValidator {
   final CreateAccountActivity activity;

   CreateAccountActivityClosure16(CreateAccountActivity activity, String errorMessage) {
      super(errorMessage);
      this.activity = activity;
   }

   @Override
   public final boolean isValid(CharSequence text, boolean isEmpty) {
      boolean valid;
      // Emptiness is tested on the untrimmed text, so "   " gets past this check, trims to "",
      // finds no '@' and fails as an invalid email.
      if(text.length() == 0) {
         this.errorMessage = this.activity.getString(R.string.fl_account_reason_required);
         valid = false;
      } else {
         // Needs an '@' after the first character and a '.' after it, followed by at least two characters
         String email = text.toString().trim();
         int atIndex = email.indexOf('@');
         boolean wellFormed = false;
         if(atIndex > 0) {
            // Only the last dot counts, so in "a.b@c" it sits at 1, before the '@' at 3, and the
            // address fails.
            int dotIndex = email.lastIndexOf('.');
            boolean dotPlaced = false;
            if(dotIndex > 1 + atIndex) {
               int length = email.length();
               dotPlaced = false;
               if(dotIndex < -2 + length) {
                  dotPlaced = true;
               }
            }

            wellFormed = dotPlaced;
         }

         valid = wellFormed;
         if(!valid) {
            this.errorMessage = this.activity.getString(R.string.fl_account_reason_invalid_email);
            return wellFormed;
         }
      }

      return valid;
   }
}
