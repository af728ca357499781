/*
 * On success it makes the user from the returned UserInfo current when its id differs, syncs that
 * user's services, posts FLIPBOARD_ACCOUNT_CREATED, and then hands the UserInfo to the observer.
 * On failure the observer gets FAILED with an IndexedString.
 */
package flipboard.service;

import flipboard.model.UserInfo;
import flipboard.toolbox.Observer;

/**
 * Account creation callback that reports failures together with their status code.
 */
final class FlipboardManagerClosure8 extends AbstractCallback {

    final Observer callback;
   final FlipboardManager manager;

    FlipboardManagerClosure8(FlipboardManager manager, Observer callback) {
        this.callback = callback;
        this.manager = manager;
    }

    @Override
    public void notifyFailure(int statusCode, String response) {
        // Both the status code and the raw response go to the observer, with no offline
        // substitution.
        IndexedString msg = new IndexedString(statusCode, response);
        callback.onNotify(FlipboardManager.instance,
                FlipboardManager.CreateAccountMessage.FAILED, msg);
    }

    @Override
    public void notifySuccess(Object result) {
        UserInfo userInfo = (UserInfo) result;
        String userIdStr = String.valueOf(userInfo.userid);
        User user = FlipboardManager.instance.currentUser;
        // The id is compared as text, so userid 7 becomes "7"; when the ids are equal the existing
        // user is reused.
        if (!userIdStr.equals(user.userId)) {
            user = new User(userIdStr);
            FlipboardManager.instance.setUser(user);
            user.addListener(null);
        }
        user.syncAccounts(userInfo.myServices, userInfo.myReadLaterServices);
        manager.messageBus.notifyObservers(
                FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED,
                user);
        callback.onNotify(FlipboardManager.instance,
                FlipboardManager.CreateAccountMessage.SUCCEEDED,
                userInfo);
    }
}
