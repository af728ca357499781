/*
 * Handles the login dialog's positive button: it sets result code 102 with an extra "result" of
 * 101 on the captured activity, then finishes the activity the dialog is attached to.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListenerAdapter;

final class CreateAccountActivityClosure13x1 extends DialogListenerAdapter {
   final CreateAccountActivityClosure13 parent;

   CreateAccountActivityClosure13x1(CreateAccountActivityClosure13 parent) {
      super();
      this.parent = parent;
   }

   @Override
   public final void onPositiveClick(DialogFragment dialog) {
      Activity dialogActivity = dialog.getActivity();
      // If the dialog is already detached, getActivity returns null and neither the result nor the
      // finish happens.
      if(dialogActivity != null) {
         Intent intent = new Intent();
         intent.putExtra("result", 101);
         this.parent.activity.setResult(102, intent);
         dialogActivity.finish();
      }

   }
}
