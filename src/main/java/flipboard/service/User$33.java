/*
 * Watches a follow-state request for a section. On error it resets isFollowingAuthor to the
 * captured following value and sends FOLLOWING_CHANGED to the message bus and to the user's
 * observers. Unlike User$22, it records no usage event on completion.
 */
package flipboard.service;

import flipboard.model.FlapObjectResult;
import flipboard.toolbox.rx.SimpleSubscriber;

final class User$33 extends SimpleSubscriber<FlapObjectResult> {
    final boolean following;
    final Section section;
    final User user;
    
    User$33(User user, Section section, boolean following) {
        super();
        this.user = user;
        this.section = section;
        this.following = following;
    }
    
    @Override
    final public void onError(Throwable ignoredThrowable) {
        this.section.tocSection.isFollowingAuthor = this.following;
        this.user.messageBus.emit(new UserMessageEvent(User.Message.FOLLOWING_CHANGED, this.user, this.section, null));
        this.user.notifyObservers(User.Message.FOLLOWING_CHANGED, this.section);
    }

}
