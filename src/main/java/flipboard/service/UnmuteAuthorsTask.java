/*
 * Unmutes the given authors for one service through the user state and returns whatever
 * unmuteAuthors reports.
 */
package flipboard.service;

import flipboard.util.Log;

import java.util.List;

final class UnmuteAuthorsTask implements Finishable {
    final User user;
    final List authors;
    final String service;
    UnmuteAuthorsTask(User user, List authors, String service) {
        this.user = user;
        this.authors = authors;
        this.service = service;
    }

    @Override
    public final boolean isFinished() {
        boolean didRemove = false;
        // Without a user state it logs a warning and returns false, and nothing is unmuted.
        if (user.userState != null) {
            didRemove = user.userState.unmuteAuthors(authors, service);
        } else {
            Log.main.warn("Can't unmute user, currentState is null");
        }
        return didRemove;
    }
}
