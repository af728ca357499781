/*
 * When run, emits a SourceMutedMessage on the user's bus, carrying nothing about which source was
 * muted.
 */
package flipboard.service;

import flipboard.gui.section.SourceMutedMessage;

final class NotifyUserBus implements Runnable {
    final User user;

    NotifyUserBus(User user) {
        this.user = user;
    }

    @Override
    public final void run() {
        user.userBusMessages.emit(new SourceMutedMessage());
    }
}
