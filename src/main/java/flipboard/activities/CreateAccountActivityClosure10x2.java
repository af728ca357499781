/*
 * Runs on the main thread after a token-based account creation attempt and settles the activity's
 * outcome. On success it sets an OK result whose extras depend on where sign-up was started. It
 * then logs the exit with the sign-in method mapped from the provider, sets signingIn and finishes
 * the activity. On failure it clears signingIn and shows a dialog whose text comes from the
 * IndexedString result.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;

import flipboard.app.R;
import flipboard.service.Account;
import flipboard.service.ActivityDialogs;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager.CreateAccountMessage;
import flipboard.service.IndexedString;

final class CreateAccountActivityClosure10x2 implements Runnable {
   final CreateAccountActivityClosure10 parent;
   final FlipboardManager.CreateAccountMessage message;
   final Object result;

   CreateAccountActivityClosure10x2(CreateAccountActivityClosure10 parent, FlipboardManager.CreateAccountMessage message, Object result) {
      this.parent = parent;
      this.message = message;
      this.result = result;
   }

   @Override
   public final void run() {
      // Any message other than SUCCEEDED falls to the failure branch.
      if(this.message == FlipboardManager.CreateAccountMessage.SUCCEEDED) {
         if(this.parent.activity.initFrom == LoginActivity.LoginInitFrom.flipboard) {
            this.parent.activity.setResult(Activity.RESULT_OK, (new Intent()).putExtra("extra_invite", this.parent.activity.inviteCode));
         } else if(this.parent.activity.initFrom == LoginActivity.LoginInitFrom.briefing) {
            this.parent.activity.manager.finishFirstLaunch();
            Account account = FlipboardManager.instance.currentUser.getAccountByService("flipboard");
            String name = account.getName();
            String avatar = null;
            // avatar stays null when the account has no userService, and the null extra is still
            // put on the intent.
            if(account.userService != null) {
               avatar = account.userService.getProfileImage();
            }

            Intent intent = new Intent();
            intent.putExtra("name", name);
            intent.putExtra("avatar", avatar);
            this.parent.activity.setResult(Activity.RESULT_OK, intent);
         }

         LoginActivity.SignInMethod method = CreateAccountActivity.signInMethodFor(this.parent.provider);
         this.parent.activity.logSignupExit(1, method, this.parent.activity.eventCategory, this.parent.activity.initFrom);
         this.parent.activity.signingIn = true;
         this.parent.activity.finish();
      } else {
         this.parent.activity.signingIn = false;
         // A null result, or one with null text, falls through to the generic try-again-later
         // message.
         IndexedString error = (IndexedString)this.result;
         String title = this.parent.activity.getString(R.string.createaccount_failed_title);
         if(error != null && error.text != null) {
            // Index 1101 goes to the login dialog instead of the error dialog, and the early
            // return keeps a second dialog from being shown.
            if(error.index == 1101) {
               CreateAccountActivity.showLoginDialog(this.parent.activity, title, error.text);
               return;
            }

            ActivityDialogs.showErrorDialog(this.parent.activity, title, error.text, true);
         } else {
            String retryMessage = this.parent.activity.getString(R.string.please_try_again_later);
            ActivityDialogs.showErrorDialog(this.parent.activity, title, retryMessage, true);
         }
      }

   }
}
