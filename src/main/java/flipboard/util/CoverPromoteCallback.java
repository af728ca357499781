/*
 * Logs the outcome of a request to promote an item to cover at debug level: the failure message,
 * or the returned result cast to FLObject.
 */
package flipboard.util;

import flipboard.model.FLObject;
import flipboard.service.FlapCallback;

final class CoverPromoteCallback implements FlapCallback {
    CoverPromoteCallback() {
    }

    @Override
    public final void notifyFailure(String message) {
        SectionUpdater.log.debug("promoting to cover has failed %s", message);
    }

    @Override
    public final void notifySuccess(Object result) {
        // The cast throws ClassCastException if the result is not an FLObject.
        SectionUpdater.log.debug("item has been successfully promoted to cover - %s", (FLObject) result);
    }
}
