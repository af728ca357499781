/*
 * Reads the unread count for the user's curator section remote id from a notifications response.
 * When the count is positive, it stores it in revisionCount and announces
 * UNREAD_NOTIFICATIONS_UPDATED on the bus and to observers.
 */
package flipboard.service;

import flipboard.model.flapresponse.UnreadNotificationsResponse;

import rx.functions.Action1;

final class UnreadNotificationsCallback implements Action1<Object> {
    final User user;
    UnreadNotificationsCallback(User user) {
        this.user = user;
    }

    @Override
    public final void call(Object o) {
        UnreadNotificationsResponse unreadNotifications = (UnreadNotificationsResponse) o;
        int newRevision = unreadNotifications.getUnreadCount(user.curatorSection.tocSection.remoteid);
        // A count of zero or less leaves revisionCount as it was and sends nothing.
        if (newRevision > 0) {
            user.revisionCount = newRevision;
            user.messageBus.emit(new UserMessageEvent(User.Message.UNREAD_NOTIFICATIONS_UPDATED, user, null, null));
            user.notifyObservers(User.Message.UNREAD_NOTIFICATIONS_UPDATED, null);
        }
    }
}
