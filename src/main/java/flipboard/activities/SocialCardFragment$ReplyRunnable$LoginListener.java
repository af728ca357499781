/*
 * After a successful login started by ReplyRunnable, stores the returned service config on the
 * fragment, so the next send looks up the account for that service; a failed login changes
 * nothing.
 */
package flipboard.activities;

import flipboard.model.ConfigService;
import flipboard.util.LikeListener;

final class SocialCardFragment$ReplyRunnable$LoginListener implements LikeListener {
    final SocialCardFragment$ReplyRunnable replyRunnable;

    SocialCardFragment$ReplyRunnable$LoginListener(SocialCardFragment$ReplyRunnable replyRunnable) {
        this.replyRunnable = replyRunnable;
    }

    @Override
    public void onComplete(boolean success, ConfigService service) {
        if (success) {
            replyRunnable.fragment.service = service;
        }
    }
}
