package flipboard.util;

import flipboard.service.FlapCallback;

/**
 * Logs the result of flagging the item; neither outcome changes the UI.
 */
final class FlagCallback implements FlapCallback {
    final FlagInappropriateListener listener;

    FlagCallback(FlagInappropriateListener flagInappropriateListener) {
        this.listener = flagInappropriateListener;
    }

    @Override
    public final void notifySuccess(Object obj) {
        SocialHelper.log.info("successfully flagged item %s ", this.listener.item.id);
    }

    @Override
    public final void notifyFailure(String message) {
        // Failures go to Log.main rather than SocialHelper.log, unlike the success path.
        Log mainLog = Log.main;
        Object[] objArr = new Object[1];
        objArr[0] = this.listener.item.id;
        mainLog.warn("failed to flag %s ", objArr);
    }
}
