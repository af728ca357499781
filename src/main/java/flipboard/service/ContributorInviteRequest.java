/*
 * Tells the server that a user accepts an invite to contribute to a magazine, sending the target
 * and invite token, and passes the server's answer to a callback.
 */
package flipboard.service;

import flipboard.model.FLObject;

/**
 * Request that will call the server to join a magazine as a contributor.
 *
 */
public final class ContributorInviteRequest extends FlapRequest {
    final Flap flap;
    private String target;
    FlapCallback<FLObject> listener;
    private String inviteToken;

    public ContributorInviteRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    /**
     * Target, token and callback must be set before enqueue, because perform builds the URL from
     * them when the queued request runs; returns this for chaining.
     */
    public final ContributorInviteRequest acceptInvite(String target, String inviteToken, FlapCallback<FLObject> callback) {
        Flap.log.debug("accept contributor invite to %s with token %s", target, inviteToken);
        this.target = target;
        this.listener = callback;
        this.inviteToken = inviteToken;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        // Both values are added to the query as name/value pairs by flap.createUrl for the given
        // user.
        String uri = flap.createUrl("/v1/curator/acceptContributorInvite", user, "target", this.target, "inviteToken", this.inviteToken);
        Flap.log.debug("flap.acceptContributorInvite: url=%s", uri);
        Flap.sendObjectRequest(listener, uri);
    }
}
