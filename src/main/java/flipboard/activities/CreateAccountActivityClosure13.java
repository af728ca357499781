/*
 * Builds and shows a dialog with the captured title and message, a login positive button and a
 * cancel neutral button. The positive button is handled by CreateAccountActivityClosure13x1.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.gui.dialog.SimpleDialogFragment;

final class CreateAccountActivityClosure13 implements Runnable {
   final CreateAccountActivity activity;
   final String title;
   final String message;

   CreateAccountActivityClosure13(CreateAccountActivity activity, String title, String message) {
      this.activity = activity;
      this.title = title;
      this.message = message;
   }

   @Override
   public final void run() {
      // When the activity is not resumed, nothing is shown and the request is dropped.
      if(this.activity.resumed) {
         // A dialog already shown under the shared "tag_error" tag is dismissed first, so the new
         // one replaces it instead of stacking on it.
         DialogFragment previousDialog = (DialogFragment)this.activity.getSupportFragmentManager().findFragmentByTag("tag_error");
         if(previousDialog != null) {
            previousDialog.dismiss();
         }

         SimpleDialogFragment dialog = new SimpleDialogFragment();
         dialog.title = this.title;
         dialog.message = this.message;
         dialog.setPositiveText(R.string.login_button);
         dialog.setNeutralText(R.string.cancel_button);
         dialog.listener = new CreateAccountActivityClosure13x1(this);
         dialog.show(this.activity.getSupportFragmentManager(), "tag_error");
      }
   }
}
