/*
 * Observer for an account-creation request whose outcome CreateAccountActivityClosure6x1 handles.
 * It casts the sender to FlipboardManager and the message to CreateAccountMessage. It then runs
 * the handler on the main thread with both of them and the result.
 */
package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager.CreateAccountMessage;
import flipboard.toolbox.Observer;

final class CreateAccountActivityClosure6 implements Observer {
   final CreateAccountActivity activity;

   CreateAccountActivityClosure6(CreateAccountActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onNotify(Object sender, Object messageObject, Object result) {
      FlipboardManager manager = (FlipboardManager)sender;
      FlipboardManager.CreateAccountMessage message = (FlipboardManager.CreateAccountMessage)messageObject;
      manager.runOnMainThread(new CreateAccountActivityClosure6x1(this, message, manager, result));
   }
}
