/*
 * Watches a follow request for a section's author. On error it sets the section's
 * isFollowingAuthor back to the captured following value and tells both the message bus and the
 * user's observers. On completion it records a social follow usage event.
 */
package flipboard.service;

import flipboard.model.FlapObjectResult;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;

final class User$22 extends SimpleSubscriber<FlapObjectResult> {
    final Section section;
    final boolean following;
    final String navFrom;
    final User user;

    User$22(User user, Section section, boolean following, String navFrom) {
        super();
        this.user = user;
        this.section = section;
        this.following = following;
        this.navFrom = navFrom;
    }

    @Override
    final public void onError(Throwable ignoredThrowable) {
        // Both notifications come after the reset, so listeners that read the section see the
        // restored value.
        this.section.tocSection.isFollowingAuthor = this.following;
        this.user.messageBus.emit(new UserMessageEvent(User.Message.FOLLOWING_CHANGED, this.user, this.section, null));
        this.user.notifyObservers(User.Message.FOLLOWING_CHANGED, this.section);
    }

    @Override
    final public void onCompleted() {
        // Reached only on success; the event carries the section's remote id, partner id, feed
        // type and the navigation source.
        UsageEvent.EventCategory eventCategory = UsageEvent.EventCategory.social;
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.follow, eventCategory);
        event.set(UsageEvent.CommonEventData.section_id, this.section.tocSection.remoteid);
        event.set(UsageEvent.CommonEventData.partner_id, this.section.meta.partnerId);
        event.set(UsageEvent.CommonEventData.type, this.section.tocSection.feedType);
        event.set(UsageEvent.CommonEventData.nav_from, this.navFrom);
        event.submit();
    }
}
