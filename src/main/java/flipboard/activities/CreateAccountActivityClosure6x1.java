/*
 * Main-thread handler for the account-creation result passed on by CreateAccountActivityClosure6.
 * On SUCCEEDED it dismisses the "progress" dialog and sets an activity result that depends on
 * where sign-up was started. It then logs the exit with a fixed sign-in method, sets signingIn and
 * finishes. FAILED and FAILED_WITH_MESSAGE dismiss the same dialog, log a warning and show a
 * failure toast. Any other message is ignored.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.model.ConfigFirstLaunch;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager.CreateAccountMessage;
import flipboard.service.User;

final class CreateAccountActivityClosure6x1 implements Runnable {
   final CreateAccountActivityClosure6 parent;
   final FlipboardManager.CreateAccountMessage message;
   final FlipboardManager manager;
   final Object result;

   CreateAccountActivityClosure6x1(CreateAccountActivityClosure6 parent, FlipboardManager.CreateAccountMessage message, FlipboardManager manager, Object result) {
      this.parent = parent;
      this.message = message;
      this.manager = manager;
      this.result = result;
   }

   @Override
   public final void run() {
      switch(this.message) {
      case SUCCEEDED: {
         // The progress dialog is found by tag rather than held, so it is dismissed only if it is
         // still attached.
         DialogFragment progressDialog = (DialogFragment)this.parent.activity.getSupportFragmentManager().findFragmentByTag("progress");
         if(progressDialog != null) {
            progressDialog.dismiss();
         }

         if(this.parent.activity.initFrom == LoginActivity.LoginInitFrom.flipboard) {
            this.parent.activity.setResult(Activity.RESULT_OK, (new Intent()).putExtra("extra_invite", this.parent.activity.inviteCode));
         } else if(this.parent.activity.initFrom == LoginActivity.LoginInitFrom.briefing) {
            this.manager.finishFirstLaunch();
            User user = FlipboardManager.instance.currentUser;
            ConfigFirstLaunch firstLaunch = FlipboardManager.instance.getFirstLaunchConfig();
            // Unlike the token flow in CreateAccountActivityClosure10x2, this branch also adds
            // first-run sections from the first-launch config, and it skips that step when no
            // config is available.
            if(firstLaunch != null) {
               user.addFirstRunSections(firstLaunch, 0, "briefing_default");
            }

            Account account = FlipboardManager.instance.currentUser.getAccountByService("flipboard");
            String name = account.getName();
            String avatar = null;
            // avatar stays null when no userService is attached, and the null extra is still put.
            if(account.userService != null) {
               avatar = account.userService.getProfileImage();
            }

            Intent intent = new Intent();
            intent.putExtra("name", name);
            intent.putExtra("avatar", avatar);
            this.parent.activity.setResult(Activity.RESULT_OK, intent);
         }

         this.parent.activity.logSignupExit(1, LoginActivity.SignInMethod.flipboard, this.parent.activity.eventCategory, this.parent.activity.initFrom);
         // signingIn stays true after success, while the failure branches leave it unchanged.
         this.parent.activity.signingIn = true;
         this.parent.activity.finish();
         break;
      }
      case FAILED_WITH_MESSAGE:
      case FAILED: {
         // The result is cast to String in both failure cases and may be null.
         String errorMessage = (String)this.result;
         DialogFragment progressDialog = (DialogFragment)this.parent.activity.getSupportFragmentManager().findFragmentByTag("progress");
         if(progressDialog != null) {
            progressDialog.dismiss();
         }

         this.parent.activity.log.warning("failed to create account: %s", errorMessage);
         // The custom text is shown only for FAILED_WITH_MESSAGE with a non-null message. FAILED,
         // or a null message, falls back to the generic failed title.
         if(errorMessage != null && this.message == FlipboardManager.CreateAccountMessage.FAILED_WITH_MESSAGE) {
            this.parent.activity.getToast().showWithIcon(R.drawable.progress_fail, errorMessage);
            break;
         }

         this.parent.activity.getToast().showWithIcon(R.drawable.progress_fail, this.parent.activity.getResources().getString(R.string.createaccount_failed_title));
         break;
      }
      default:
         break;
      }
   }
}
