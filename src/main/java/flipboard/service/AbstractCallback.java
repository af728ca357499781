/*
 * Routes failures and maintenance notices into notifyError with code 1100, so a subclass only
 * implements notifyError plus the success handler.
 */
package flipboard.service;

import flipboard.model.UserInfo;

/**
 * Common response callback for various action requests.
 */
public abstract class AbstractCallback implements FlapCallback<UserInfo> {
    public abstract void notifyError(int errorCode, String message);

    @Override
    public void notifyFailure(String message) {
        notifyError(1100, message);
    }

    public void notifyMaintenance() {
        notifyError(1100, "Down for maintenance");
    }
}
