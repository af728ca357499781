/*
 * Waits for the user switch to complete, then moves the follow-up work onto the main thread,
 * ignoring the notification's arguments.
 */
package flipboard.activities;

import flipboard.model.UserInfo;
import flipboard.toolbox.Observer;

final class LoginActivityClosure6x1 implements Observer {
    final UserInfo info;
    final LoginActivityClosure6 parent;

    LoginActivityClosure6x1(LoginActivityClosure6 callback, UserInfo userInfo) {
        this.parent = callback;
        this.info = userInfo;
    }

    @Override
    public final void onNotify(Object observed, Object message, Object arg) {
        this.parent.activity.manager.runOnMainThread(new LoginActivityClosure6x1x1(this));
    }
}
