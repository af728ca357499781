/*
 * Asks the Flap server for an API token for one user and client id, and passes the answer to a
 * callback.
 */
package flipboard.service;

import flipboard.model.FLObject;

/**
 * Requests an api token for the given user.
 *
 */
final class ApiTokenRequest extends FlapRequest {

    final Flap flap;
    FlapCallback<FLObject> listener;
    String clientId;

    ApiTokenRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    /**
     * Stores the client id and callback before enqueueing, because perform reads both once the
     * queued request runs; returns this for chaining.
     */
    public final ApiTokenRequest requestApiToken(String clientId, FlapCallback<FLObject> calllback) {
        Flap.log.info("requesting api token");
        this.clientId = clientId;
        this.listener = calllback;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        // Get me the API Token! (for this user)
        String uri = flap.createUrl("/v1/users/getApiToken", user, "client_id", this.clientId);
        Flap.log.debug("flap.geAPIToken: url=%s", uri);
        // The response goes straight to the stored callback through Flap.sendObjectRequest.
        Flap.sendObjectRequest(listener, uri);
    }
}
