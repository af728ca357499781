/*
 * Reports the outcome of flagging an item, reading the item id through the
 * FlagInappropriateListener that created it; success is logged as info, failure as a warning.
 */
package flipboard.util;

import flipboard.service.FlapCallback;

final class FlagCallback implements FlapCallback {
    /**
     * The owning dialog listener; only its item field is read here.
     */
    final FlagInappropriateListener listener;

    FlagCallback(FlagInappropriateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void notifySuccess(Object result) {
        SocialHelper.log.info("successfully flagged item %s ", this.listener.item.id);
    }

    @Override
    public final void notifyFailure(String message) {
        Log.main.warn("failed to flag %s ", this.listener.item.id);
    }
}
