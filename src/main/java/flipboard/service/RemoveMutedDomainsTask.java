/*
 * Removes all the given domains from the user's muted source domains.
 */
package flipboard.service;

import java.util.List;

public final class RemoveMutedDomainsTask implements Finishable {
    final User user;
    final List domains;

    public RemoveMutedDomainsTask(User user, List domains) {
        this.user = user;
        this.domains = domains;
    }

    @Override
    public final boolean isFinished() {
        // Returns true whenever the state chain exists, even if none of the domains was muted. A
        // missing chain returns false and changes nothing.
        boolean didRemove = (user.userState != null) && (user.userState.state != null) && (user.userState.state.data != null);
        if (didRemove) {
            user.userState.state.data.mutedSourceDomains.removeAll(domains);
        }
        return didRemove;
    }
}
