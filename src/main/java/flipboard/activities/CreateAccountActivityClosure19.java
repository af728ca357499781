/*
 * Click listener that starts sign-in through the activity's session object, whichever view was
 * clicked.
 */
package flipboard.activities;

import android.view.View;

final class CreateAccountActivityClosure19 implements View.OnClickListener {
   final CreateAccountActivity activity;

   CreateAccountActivityClosure19(CreateAccountActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.session.signIn();
   }
}
