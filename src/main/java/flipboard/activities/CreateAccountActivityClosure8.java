package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager.CreateAccountMessage;
import flipboard.toolbox.Observer;

final class CreateAccountActivityClosure8 implements Observer {
   final CreateAccountActivity activity;
   final String email;

   CreateAccountActivityClosure8(CreateAccountActivity activity, String email) {
      this.activity = activity;
      this.email = email;
   }

   @Override
   public final void onNotify(Object sender, Object messageObject, Object result) {
      FlipboardManager.CreateAccountMessage message = (FlipboardManager.CreateAccountMessage)messageObject;
      FlipboardManager.instance.runOnMainThread(new CreateAccountActivityClosure8x1(this, message, result));
   }
}
