/*
 * Handles the server reply to account creation by mapping failures to a CreateAccountMessage for
 * the observer. On success it makes the returned user current and syncs its services and
 * magazines. The observer is told SUCCEEDED before FLIPBOARD_ACCOUNT_CREATED is posted on the
 * message bus.
 */
package flipboard.service;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.model.UserInfo;
import flipboard.toolbox.Observer;
import flipboard.util.Log;

final class FlipboardManagerClosure6 extends AbstractCallback {

    final Observer callback;
   final FlipboardManager manager;

    FlipboardManagerClosure6(FlipboardManager manager, Observer callback) {
        this.callback = callback;
        this.manager = manager;
    }

    @Override
    public void notifyFailure(int statusCode, String response) {
        Log.main.warn("failure [%s]: %s", statusCode, response);

        // When offline, report the network-unavailable message instead
        if (!NetworkManager.instance.isOnline()) {
            statusCode = 0;
            response = manager.context.getResources().getString(R.string.network_not_available);
        }

        if (statusCode == 0) {
            // network failure
            callback.onNotify(manager, FlipboardManager.CreateAccountMessage.FAILED_WITH_MESSAGE, response);
        } else {
            callback.onNotify(manager, FlipboardManager.CreateAccountMessage.FAILED, response);
        }
    }

    @Override
    public void notifySuccess(Object userInfoObject) {
        UserInfo userInfo = (UserInfo) userInfoObject;
        String userIdStr = String.valueOf(userInfo.userid);
        // The numeric userid is compared as text, so 42 becomes "42"; a new User is installed only
        // when the ids differ.
        if (!userIdStr.equals(manager.currentUser.userId)) {
            User user = new User(userIdStr);
            manager.setUser(user);
            user.addListener(null);
        }

        // currentUser is read again here, after any switch above.
        manager.currentUser.syncAccounts(userInfo.myServices, userInfo.myReadLaterServices);
        manager.currentUser.setMagazines(userInfo.magazines);
        callback.onNotify(manager,
                FlipboardManager.CreateAccountMessage.SUCCEEDED,
                null);

        manager.messageBus.notifyObservers(
                FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED,
                manager.currentUser);
    }
}
