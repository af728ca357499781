/*
 * Shows the outcome of a token authorization as an alert in the given context: a success title
 * when the result's success flag is set, otherwise a failure title with the default failure
 * message, each with an OK button.
 */
package flipboard.activities;

import android.content.Context;

import flipboard.app.R;
import flipboard.gui.dialog.AlertBuilder;
import flipboard.model.FlapObjectResult;

final class FlipboardAuthenticatorFragment$1 implements rx.functions.Action1 {
   final Context context;

   FlipboardAuthenticatorFragment$1(Context context) {
      this.context = context;
   }

   @Override
   public final void call(Object t) {
      FlapObjectResult result = (FlapObjectResult)t;
      if (result.success) {
         (new AlertBuilder(this.context)).setTitle(R.string.scan_code_success_message).setPositiveButton(R.string.ok_button, null).show();
      } else {
         (new AlertBuilder(this.context)).setTitle(R.string.scan_code_failed_title).setMessage(R.string.scan_code_failed_default_message).setPositiveButton(R.string.ok_button, null).show();
      }
   }
}
