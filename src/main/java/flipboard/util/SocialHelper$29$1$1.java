/*
 * Callback for the flag request sent when an author is reported. It only logs success or failure
 * against the item id, so the user gets no feedback.
 */
package flipboard.util;

import flipboard.service.FlapCallback;

final class SocialHelper$29$1$1 implements FlapCallback {
    final SocialHelper$29$1 dialogListener;

    SocialHelper$29$1$1(SocialHelper$29$1 dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public final void notifySuccess(Object result) {
        Log.main.info("successfully flagged item %s ", this.dialogListener.clickListener.item.id);
    }

    @Override
    public final void notifyFailure(String message) {
        Log.main.warn("failed to flag %s ", this.dialogListener.clickListener.item.id);
    }
}
