/*
 * Adds a domain to the user's muted source domains unless it is already there.
 */
package flipboard.service;

public final class MuteSourceDomainTask implements Finishable {
    final User user;
    final String domain;

    public MuteSourceDomainTask(User user, String domain) {
        this.user = user;
        this.domain = domain;
    }

    @Override
    public final boolean isFinished() {
        // The result depends only on whether the state chain exists, so a domain that is already
        // muted still returns true.
        boolean didMute = (user.userState != null) && (user.userState.state != null) && (user.userState.state.data != null);
        if (didMute && !user.userState.state.data.mutedSourceDomains.contains(domain)) {
            user.userState.state.data.mutedSourceDomains.add(domain);
        }
        return didMute;
    }
}
