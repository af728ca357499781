/*
 * Handles the user's own magazine fetch. The list replaces user.magazines, is saved as
 * non-contributor rows, and counts down the magazineFetchState it shares with the contributor
 * fetch. When the count reaches zero, MAGAZINES_CHANGED goes to the bus and to observers with
 * user.magazines.
 */
package flipboard.service;

import flipboard.model.MagazineListResult;
import flipboard.toolbox.rx.SimpleSubscriber;

import java.util.ArrayList;

final class FetchMagazinesSubscriber extends SimpleSubscriber {
    final User user;

    FetchMagazinesSubscriber(User user) {
        this.user = user;
    }

    @Override
    public final void onNext(Object obj) {
        MagazineListResult result = (MagazineListResult) obj;
        user.magazines = result.magazines;
        // A null list is replaced by an empty ArrayList before saving, so saveMagazines and
        // notifyObservers get a non-null list.
        if (user.magazines == null) {
            user.magazines = new ArrayList();
        }
        user.saveMagazines(user.magazines, false);
        if (user.magazineFetchState.decrementAndGet() == 0) {
            user.messageBus.emit(new UserMessageEvent(User.Message.MAGAZINES_CHANGED, user, null, null));
            user.notifyObservers(User.Message.MAGAZINES_CHANGED, user.magazines);
        }
    }

    @Override
    public final void onError(Throwable th) {
        // Errors still count down, and the last to finish posts.
        if (user.magazineFetchState.decrementAndGet() == 0) {
            user.messageBus.emit(new UserMessageEvent(User.Message.MAGAZINES_CHANGED, user, null, null));
            user.notifyObservers(User.Message.MAGAZINES_CHANGED, user.magazines);
        }
        User.log.debug("failure fetching magazines: %s", th);
    }
}
