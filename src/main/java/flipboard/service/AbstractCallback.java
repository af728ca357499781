/*
 * Routes failures and maintenance notices into notifyFailure with code 1100, so a subclass only
 * implements notifyFailure(int, String) plus the success handler.
 */
package flipboard.service;

/**
 * Common response callback for various action requests.
 */
public abstract class AbstractCallback implements FlapCallback<Object> {
    public abstract void notifyFailure(int errorCode, String message);

    @Override
    public void notifyFailure(String message) {
        notifyFailure(1100, message);
    }

    public void notifyMaintenance() {
        notifyFailure(1100, "Down for maintenance");
    }
}
