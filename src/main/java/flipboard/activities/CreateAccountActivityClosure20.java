/*
 * Callback that sets the activity's signingIn flag back to false whenever its action runs.
 */
package flipboard.activities;

final class CreateAccountActivityClosure20 implements ActionCallback {
   final CreateAccountActivity activity;

   CreateAccountActivityClosure20(CreateAccountActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onAction() {
      this.activity.signingIn = false;
   }
}
