/*
 * Click listener that hands the activity to LoginHelper to start a third-party sign-in flow; the
 * clicked view is not used.
 */
package flipboard.activities;

import android.view.View;

import flipboard.service.LoginHelper;

final class CreateAccountActivityClosure12 implements View.OnClickListener {
   final CreateAccountActivity activity;

   CreateAccountActivityClosure12(CreateAccountActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      LoginHelper.startSamsungSignIn(this.activity);
   }
}
