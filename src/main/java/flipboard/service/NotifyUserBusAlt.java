/*
 * Public runnable that emits a SourceMutedMessage on the user's bus; its run body matches
 * NotifyUserBus.
 */
package flipboard.service;

import flipboard.gui.section.SourceMutedMessage;

public final class NotifyUserBusAlt implements Runnable {
    final User user;
    public NotifyUserBusAlt(User user) {
        this.user = user;
    }

    @Override
    public final void run() {
        user.userBusMessages.emit(new SourceMutedMessage());
    }
}
