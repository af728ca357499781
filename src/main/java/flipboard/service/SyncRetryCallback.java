/*
 * Reports the outcome of a sync retry started by PutStateCallback, setting the outer callback's
 * user to SYNC_SUCCEEDED or SYNC_FAILED; the reply object is not read.
 */
package flipboard.service;

final class SyncRetryCallback implements FlapCallback {
    final PutStateCallback outer;

    SyncRetryCallback(PutStateCallback outer) {
        this.outer = outer;
    }

    @Override
    public final void notifySuccess(Object obj) {
        User.setSyncStatus(outer.user, User.Message.SYNC_SUCCEEDED);
    }

    @Override
    public final void notifyFailure(String s) {
        User.setSyncStatus(outer.user, User.Message.SYNC_FAILED);
    }
}
