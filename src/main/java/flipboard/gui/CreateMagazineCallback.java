/*
 * Handles the server reply to the request that FlipItemSheet sends when a dummy magazine is
 * picked. On success it parses the returned magazine, logs its use, adds it to the current user
 * and then flips the item into it on the main thread. On failure it posts an error toast.
 */
package flipboard.gui;

import flipboard.json.JsonUtils;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;

final class CreateMagazineCallback implements FlapCallback {
    final FlipItemSheet owner;
    final FlipboardManager manager;

    CreateMagazineCallback(FlipItemSheet itemSheet, FlipboardManager flipboardManager) {
        this.owner = itemSheet;
        this.manager = flipboardManager;
    }

    @Override
    public final void notifySuccess(Object response) {
        FLObject magazineObject = ((FLObject) response).getObject("magazine");
        // Nothing happens, neither a flip nor a toast, when the reply has no magazine object or
        // parsing yields null.
        if (magazineObject != null) {
            Magazine createdMagazine = JsonUtils.fromJson(magazineObject.toString(), Magazine.class);
            if (createdMagazine != null) {
                FlipboardUtil.logMagazineUsage(createdMagazine, owner.navFrom);
                manager.currentUser.addMagazine(createdMagazine);
                FlipboardManager.instance.runOnMainThread(new CreatedMagazineRunnable(this, createdMagazine));
            }
        }
    }

    @Override
    public final void notifyFailure(String message) {
        manager.runOnMainThread(new CreateFailureRunnable(this));
    }
}
