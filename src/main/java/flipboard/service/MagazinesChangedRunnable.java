/*
 * Reloads the user's magazines, then announces MAGAZINES_CHANGED on the message bus and to
 * observers, passing user.magazines as it stands after the reload.
 */
package flipboard.service;

final class MagazinesChangedRunnable implements Runnable {
    final User user;

    MagazinesChangedRunnable(User user) {
        this.user = user;
    }

    @Override
    public final void run() {
        user.loadMagazines();
        user.messageBus.emit(new UserMessageEvent(User.Message.MAGAZINES_CHANGED, user, null, null));
        user.notifyObservers(User.Message.MAGAZINES_CHANGED, user.magazines);
    }
}
