/*
 * Handles cancellation of a dialog by cancelling the FlapRequest held in a shared reference, if
 * one is set, and then dismissing the dialog.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import java.util.concurrent.atomic.AtomicReference;

import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.service.FlapRequest;

final class CreateAccountActivityClosure9 extends DialogListenerAdapter {
   final CreateAccountActivity activity;
   /**
    * Holds a FlapRequest or null.
    */
   final AtomicReference requestReference;

   CreateAccountActivityClosure9(CreateAccountActivity activity, AtomicReference requestReference) {
      super();
      this.activity = activity;
      this.requestReference = requestReference;
   }

   @Override
   public final void onCancel(DialogFragment dialog) {
      // An empty reference means no request to cancel, so only the dismissal runs.
      if(this.requestReference.get() != null) {
         ((FlapRequest)this.requestReference.get()).cancel();
      }

      dialog.dismiss();
   }
}
