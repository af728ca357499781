/*
 * Runnable that starts account creation with the "googleplus" provider and the token captured at
 * construction, through CreateAccountActivity.createAccountWithToken.
 */
package flipboard.activities;

final class CreateAccountActivityClosure11 implements Runnable {
   final CreateAccountActivity activity;
   final String token;

   CreateAccountActivityClosure11(CreateAccountActivity activity, String token) {
      this.activity = activity;
      this.token = token;
   }

   @Override
   public final void run() {
      CreateAccountActivity.createAccountWithToken(this.activity, "googleplus", this.token);
   }
}
