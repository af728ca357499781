/*
 * Observer for an account-creation request tied to a named service. It keeps the service string
 * and passes each notification's message and result to CreateAccountActivityClosure8x1 on the main
 * thread. Unlike CreateAccountActivityClosure6, it does not use the sender.
 */
package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager.CreateAccountMessage;
import flipboard.toolbox.Observer;

final class CreateAccountActivityClosure8 implements Observer {
   final CreateAccountActivity activity;
   final String service;

   CreateAccountActivityClosure8(CreateAccountActivity activity, String service) {
      this.activity = activity;
      this.service = service;
   }

   @Override
   public final void onNotify(Object sender, Object messageObject, Object result) {
      FlipboardManager.CreateAccountMessage message = (FlipboardManager.CreateAccountMessage)messageObject;
      FlipboardManager.instance.runOnMainThread(new CreateAccountActivityClosure8x1(this, message, result));
   }
}
