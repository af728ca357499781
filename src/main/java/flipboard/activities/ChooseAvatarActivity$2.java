/*
 * Upload callback: on success it stores the server's result string as avatarUrls[0] and posts
 * ChooseAvatarActivity$2$1 to redraw the avatar; on failure it logs the message and posts
 * ChooseAvatarActivity$2$2 to dismiss progress.
 */
package flipboard.activities;

import flipboard.model.FLObject;
import flipboard.service.FlapCallback;

final class ChooseAvatarActivity$2 implements FlapCallback {

    final ChooseAvatarActivity activity;

    ChooseAvatarActivity$2(ChooseAvatarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void notifySuccess(Object object) {
        FLObject result = (FLObject) object;
        activity.log.debug("Upload successful, result: %s", result.getString("result"));
        // The URL is written before the redraw is posted, so loadAvatar reads the new value.
        activity.avatarUrls[0] = result.getString("result");
        activity.manager.runOnMainThread(new ChooseAvatarActivity$2$1(this));
    }

    @Override
    public final void notifyFailure(String message) {
        activity.log.debug("upload failed: %s", message);
        activity.manager.runOnMainThread(new ChooseAvatarActivity$2$2(this));
    }
}
