/*
 * Observer handed to createAccountWithFacebook. It passes the message and result to a Runnable
 * posted with runOnMainThread, so the activity is only touched on the main thread.
 */
package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager.CreateAccountMessage;
import flipboard.toolbox.Observer;

final class FacebookAuthenticateFragment$2 implements Observer {
    final FacebookAuthenticateFragment fragment;

    FacebookAuthenticateFragment$2(FacebookAuthenticateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onNotify(Object observable, Object arg, Object result) {
        // arg must be a CreateAccountMessage, or this cast throws.
        FlipboardManager.instance.runOnMainThread(new FacebookAuthenticateFragment$2$1(this, (FlipboardManager.CreateAccountMessage) arg, result));
    }
}
