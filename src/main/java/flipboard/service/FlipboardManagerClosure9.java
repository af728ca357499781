/*
 * Handles the server reply to an account update. Failures become UpdateAccountMessage values for
 * the observer, and success refreshes the current user's services and magazines in place. No user
 * switch happens: the same user is set again and re-registered before the observer gets SUCCEEDED
 * and FLIPBOARD_ACCOUNT_UPDATED is posted.
 */
package flipboard.service;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.model.UserInfo;
import flipboard.toolbox.Observer;
import flipboard.util.Log;

/**
 * Callback for a Flipboard account update.
 */
public final class FlipboardManagerClosure9 extends AbstractCallback {

    final Observer callback;
   final FlipboardManager manager;

    public FlipboardManagerClosure9(FlipboardManager manager, Observer callback) {
        this.callback = callback;
        this.manager = manager;
    }

    @Override
    public void notifyFailure(int statusCode, String response) {
        Log.main.warn("failure [%s]: %s", statusCode, response);

        // When offline, report the network-unavailable message instead
        if (!NetworkManager.instance.isOnline()) {
            response = manager.context.getResources().getString(R.string.network_not_available);
            statusCode = 0;
        }

        // Status 0 covers both the offline case above and a zero code passed in, and only that
        // case uses FAILED_WITH_MESSAGE.
        if (statusCode == 0) {
            // network failure
            callback.onNotify(manager,
                    FlipboardManager.UpdateAccountMessage.FAILED_WITH_MESSAGE, response);
        } else {
            callback.onNotify(manager,
                    FlipboardManager.UpdateAccountMessage.FAILED, response);
        }
    }

    @Override
    public void notifySuccess(Object userInfoObject) {
        UserInfo userInfo = (UserInfo) userInfoObject;

        manager.currentUser.syncAccounts(userInfo.myServices, userInfo.myReadLaterServices);
        manager.currentUser.setMagazines(userInfo.magazines);
        // The same currentUser object is passed back to setUser after syncing, so setUser sees the
        // updated data.
        manager.setUser(manager.currentUser);

        // Register the user as listener again after the account update
        manager.currentUser.addListener(null);

        callback.onNotify(manager,
                FlipboardManager.UpdateAccountMessage.SUCCEEDED, null);

        manager.messageBus.notifyObservers(
                FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED, manager.currentUser);
    }
}
