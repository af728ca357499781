/*
 * Applies fetched user info to the user by syncing accounts, magazines and user state from it,
 * then saves statistics that changed. The optional callback gets notifySuccess(null) after any
 * result, empty or not. On error it gets notifyFailure(null).
 */
package flipboard.service;

import flipboard.model.UserInfo;
import flipboard.model.UserState;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.Log;

final class UserInfoSubscriber extends SimpleSubscriber {
    final User user;
    final FlapCallback callback;
    UserInfoSubscriber(User user, FlapCallback callback) {
        this.user = user;
        this.callback = callback;
    }

    @Override
    public final void onNext(Object obj) {
        UserInfo userInfo = ((UserInfo) obj).get();
        // An empty user info changes nothing on the user but still reaches the callback as a
        // success.
        if (!userInfo.empty()) {
            this.user.isLoading = userInfo.privateProfile;
            this.user.syncAccounts(userInfo.myServices, userInfo.myReadLaterServices);
            this.user.setMagazines(userInfo.magazines);
            this.user.syncUserState(new UserState(userInfo));
            // This runs after syncUserState, so the comparison uses the state it left behind;
            // statistics are saved only when the new value differs.
            if ((userInfo.userState != null) && !userInfo.userState.equals(this.user.userState.statistics)) {
                this.user.userState.statistics = userInfo.userState;
                this.user.saveUserState();
            }
        }
        if (this.callback != null) {
            this.callback.notifySuccess(null);
        }
    }

    @Override
    public final void onError(Throwable th) {
        Log.main.debug("failure: %s", th.getMessage());
        if (this.callback != null) {
            this.callback.notifyFailure(null);
        }
    }
}
