/*
 * Observer passed to switchToUser. It ignores its arguments and posts the completion step onto the
 * main thread.
 */
package flipboard.activities;

import flipboard.toolbox.Observer;

final class FacebookAuthenticateFragment$3 implements Observer {
    final FacebookAuthenticateFragment fragment;

    FacebookAuthenticateFragment$3(FacebookAuthenticateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onNotify(Object observable, Object message, Object hint) {
        this.fragment.flipboardManager.runOnMainThread(new FacebookAuthenticateFragment$3$1(this));
    }
}
