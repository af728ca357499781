/*
 * Handles the result of the contributor-magazines fetch by storing the list on the user and saving
 * it as contributor rows. It counts down magazineFetchState, which it shares with
 * FetchMagazinesSubscriber. Whichever decrement reaches zero, on success or on error, emits
 * MAGAZINES_CHANGED on the message bus and to observers.
 */
package flipboard.service;

import flipboard.model.MagazineListResult;
import flipboard.toolbox.rx.SimpleSubscriber;

import java.util.Collections;

final class FetchContributorMagazinesSubscriber extends SimpleSubscriber {
    final User user;

    FetchContributorMagazinesSubscriber(User user) {
        this.user = user;
    }

    @Override
    public final void onNext(Object obj) {
        MagazineListResult result = (MagazineListResult) obj;
        user.contributorMagazines = result.magazines;
        // A null list from the server becomes an empty list, so the saved value is never null.
        if (user.contributorMagazines == null) {
            user.contributorMagazines = Collections.emptyList();
        }
        user.saveMagazines(user.contributorMagazines, true);
        // Shares the countdown with the regular magazine fetch, and the last to finish posts.
        if (user.magazineFetchState.decrementAndGet() == 0) {
            user.messageBus.emit(new UserMessageEvent(User.Message.MAGAZINES_CHANGED, user, null, null));
            user.notifyObservers(User.Message.MAGAZINES_CHANGED, user.magazines);
        }
    }

    @Override
    public final void onError(Throwable th) {
        // A failure decrements too, so a failed contributor fetch cannot hold the countdown above
        // zero and block the notification.
        if (user.magazineFetchState.decrementAndGet() == 0) {
            user.messageBus.emit(new UserMessageEvent(User.Message.MAGAZINES_CHANGED, user, null, null));
            user.notifyObservers(User.Message.MAGAZINES_CHANGED, user.magazines);
        }
        User.log.debug("failure fetching contributor magazines: %s", th);
    }
}
