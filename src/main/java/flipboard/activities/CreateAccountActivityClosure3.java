/*
 * Rx action that stores each emitted PlusSignInClient in the activity's googleSignInClient. That
 * field is later read by the token fetch, reconnect and token-clearing calls.
 */
package flipboard.activities;

import flipboard.util.PlusSignInClient;

import rx.functions.Action1;

final class CreateAccountActivityClosure3 implements Action1 {
   final CreateAccountActivity activity;

   CreateAccountActivityClosure3(CreateAccountActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void call(Object item) {
      PlusSignInClient signInClient = (PlusSignInClient)item;
      this.activity.googleSignInClient = signInClient;
   }
}
