/*
 * Observer for a token-based account creation that reacts to the manager's notification. It first
 * posts one follow-up task to the main thread. When the provider is "googleplus" it then clears
 * the token on the activity's Google sign-in client. Last, it runs
 * CreateAccountActivityClosure10x2 on the main thread with the message and result, and that task
 * settles success or failure.
 */
package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager.CreateAccountMessage;
import flipboard.toolbox.Observer;

final class CreateAccountActivityClosure10 implements Observer {
   final CreateAccountActivity activity;
   final String provider;
   final String token;

   CreateAccountActivityClosure10(CreateAccountActivity activity, String provider, String token) {
      this.activity = activity;
      this.provider = provider;
      this.token = token;
   }

   @Override
   public final void onNotify(Object sender, Object messageObject, Object result) {
      FlipboardManager.CreateAccountMessage message = (FlipboardManager.CreateAccountMessage)messageObject;
      FlipboardManager.instance.postToMainThread(new CreateAccountActivityClosure10x1(this));
      if(this.provider.equals("googleplus")) {
         this.activity.googleSignInClient.clearToken(this.token);
      }

      FlipboardManager.instance.runOnMainThread(new CreateAccountActivityClosure10x2(this, message, result));
   }
}
