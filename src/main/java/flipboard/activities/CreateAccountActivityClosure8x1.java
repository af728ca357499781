/*
 * Main-thread outcome handler for a service-based account creation. On SUCCEEDED it sets an OK
 * result carrying the invite code whatever the sign-up origin. It then logs the exit with the
 * method mapped from the service name, sets signingIn and finishes.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;

import flipboard.app.R;
import flipboard.service.ActivityDialogs;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager.CreateAccountMessage;

final class CreateAccountActivityClosure8x1 implements Runnable {
   final CreateAccountActivityClosure8 parent;
   final FlipboardManager.CreateAccountMessage message;
   final Object result;

   CreateAccountActivityClosure8x1(CreateAccountActivityClosure8 parent, FlipboardManager.CreateAccountMessage message, Object result) {
      this.parent = parent;
      this.message = message;
      this.result = result;
   }

   @Override
   public final void run() {
      if(this.message == FlipboardManager.CreateAccountMessage.SUCCEEDED) {
         this.parent.activity.setResult(Activity.RESULT_OK, (new Intent()).putExtra("extra_invite", this.parent.activity.inviteCode));
         LoginActivity.SignInMethod method = CreateAccountActivity.signInMethodFor(this.parent.service);
         this.parent.activity.logSignupExit(1, method, this.parent.activity.eventCategory, this.parent.activity.initFrom);
         this.parent.activity.signingIn = true;
         this.parent.activity.finish();
      } else {
         String errorMessage = (String)this.result;
         // A null result falls back to the try-again-later text, so the error dialog always has a
         // message.
         if(errorMessage == null) {
            errorMessage = this.parent.activity.getString(R.string.please_try_again_later);
         }

         String title = this.parent.activity.getString(R.string.createaccount_failed_title);
         ActivityDialogs.showErrorDialog(this.parent.activity, title, errorMessage, true);
      }

   }
}
