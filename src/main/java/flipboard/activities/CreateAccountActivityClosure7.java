/*
 * Runnable that asks the activity's stored Google sign-in client to fetch a token, so
 * googleSignInClient must already be set when it runs.
 */
package flipboard.activities;

final class CreateAccountActivityClosure7 implements Runnable {
   final CreateAccountActivity activity;

   CreateAccountActivityClosure7(CreateAccountActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.googleSignInClient.fetchToken();
   }
}
