/*
 * Text watcher that, after every edit, has the activity refresh its focused-field state and then
 * re-evaluate the create button, in that order.
 */
package flipboard.activities;

import android.text.Editable;

import flipboard.gui.SimpleTextWatcher;

final class CreateAccountActivityClosure15 extends SimpleTextWatcher {
   final CreateAccountActivity activity;

   CreateAccountActivityClosure15(CreateAccountActivity activity) {
      super();
      this.activity = activity;
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      this.activity.refreshFocusedFields();
      this.activity.updateCreateButton();
   }
}
