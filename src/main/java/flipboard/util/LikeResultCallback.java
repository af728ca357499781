/*
 * Receives the result of a like or unlike request. Success is only logged. Failure is logged and
 * shown as a failure toast, whose title depends on the service's likeActionType and the like flag.
 * The activity given at construction is used for the strings and the toast and is also returned by
 * getActivity.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.service.ServiceReloginHandler;

final class LikeResultCallback extends ServiceReloginHandler {
    final boolean like;
    final FlipboardActivity activity;
    final ConfigService service;

    LikeResultCallback(boolean like, FlipboardActivity activity, ConfigService service) {
        this.like = like;
        this.activity = activity;
        this.service = service;
    }

    @Override
    public final void notifySuccess(FLObject result) {
        // The "un" prefix is added when like is false, so an unlike logs "successful unlike".
        SocialHelper.log.info("successful %slike, obj: %s", this.like ? "" : "un", result);
    }

    @Override
    public final void notifyFailure(String message) {
        String errorTitle;
        SocialHelper.log.warn("failed to %slike item: %s", this.like ? "" : "un", message);
        FlipboardActivity flipboardActivity = this.activity;
        ConfigService configService = this.service;
        boolean like = this.like;
        // likeActionType chooses the wording: "favorite", "star" and "plusOne" have their own
        // strings, and null or any other value falls back to like/unlike; for example "star" with
        // like false gives unstar_error_title.
        if (configService.likeActionType != null) {
            if (configService.likeActionType.equals("favorite")) {
                errorTitle = flipboardActivity.getString(like ? R.string.favorite_error_title : R.string.unfavorite_error_title);
            } else if (configService.likeActionType.equals("star")) {
                errorTitle = flipboardActivity.getString(like ? R.string.star_error_title : R.string.unstar_error_title);
            } else if (configService.likeActionType.equals("plusOne")) {
                errorTitle = flipboardActivity.getString(like ? R.string.plusone_error_title : R.string.unplusone_error_title);
            } else {
                errorTitle = flipboardActivity.getString(like ? R.string.like_error_title : R.string.unlike_error_title);
            }
        } else {
            errorTitle = flipboardActivity.getString(like ? R.string.like_error_title : R.string.unlike_error_title);
        }
        ProgressToast.showFailure(this.activity, errorTitle);
    }

    @Override
    public final FlipboardActivity getActivity() {
        return this.activity;
    }
}
