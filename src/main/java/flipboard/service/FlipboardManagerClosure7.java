/*
 * Account creation callback that passes the raw failure text to the observer as FAILED. On success
 * it switches to the returned user when its id differs, syncs its services, posts
 * FLIPBOARD_ACCOUNT_CREATED, and only then hands the UserInfo to the observer with SUCCEEDED.
 */
package flipboard.service;

import flipboard.model.UserInfo;
import flipboard.toolbox.Observer;

final class FlipboardManagerClosure7 extends AbstractCallback {
    
    final Observer callback;
final FlipboardManager manager;

    FlipboardManagerClosure7(FlipboardManager manager, Observer callback) {
        this.callback = callback;
        this.manager = manager;
    }

    @Override
    public void notifyFailure(int statusCode, String response) {
        // The status code is dropped, and no offline check is made here.
        callback.onNotify(FlipboardManager.instance,
                FlipboardManager.CreateAccountMessage.FAILED,
                response);
    }

    @Override
    public void notifySuccess(Object userInfoObject) {
        UserInfo userInfo = (UserInfo) userInfoObject;
        String userIdStr = String.valueOf(userInfo.userid);
        User user = FlipboardManager.instance.currentUser;
        if (!userIdStr.equals(user.userId)) {
            user = new User(userIdStr);
            FlipboardManager.instance.setUser(user);
            user.addListener(null);
        }
        // Only services and read-later services are synced; magazines are left unchanged.
        user.syncAccounts(userInfo.myServices, userInfo.myReadLaterServices);
        manager.messageBus.notifyObservers(
                FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED,
                user);
        callback.onNotify(FlipboardManager.instance,
                FlipboardManager.CreateAccountMessage.SUCCEEDED,
                userInfo);
    }
}
