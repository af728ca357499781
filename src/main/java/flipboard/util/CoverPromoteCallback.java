package flipboard.util;

import flipboard.model.FLObject;
import flipboard.service.FlapCallback;

/**
 * Only logs the outcome of promoting an item to a cover, at debug level.
 */
final class CoverPromoteCallback implements FlapCallback {
    CoverPromoteCallback() {
    }

    @Override
    public final void notifyFailure(String str) {
        SectionUpdater.log.debug("promoting to cover has failed %s", str);
    }

    @Override
    public final void notifySuccess(Object obj) {
        SectionUpdater.log.debug("item has been successfully promoted to cover - %s", (FLObject) obj);
    }
}
