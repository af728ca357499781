/*
 * Carries a user message together with the user, section and account it concerns, and exposes the
 * message as its state for HasState consumers.
 */
package flipboard.service;

import flipboard.toolbox.rx.HasState;

public final class UserMessageEvent implements HasState<User.Message> {
    private final Account account;
    public final User.Message message;
    public final User user;
    public final Section section;

    @Override
    public final User.Message getState() {
        return message;
    }

    public UserMessageEvent(User.Message message, User user, Section section, Account account) {
        this.message = message;
        this.user = user;
        this.section = section;
        this.account = account;
    }
}
