/*
 * Converts an OAuth token through /v1/users/convertToken. configure stores the token and callback
 * and enqueues the request; perform builds the URL, logs it without its query and passes the
 * callback and URL on to Flap.sendObjectRequest. Unlike the other requests shown, perform here neither
 * parses a response nor clears the callback.
 */
package flipboard.service;

import flipboard.model.FLObject;

/**
 * Generate a Flap URL and issue an invocation against it.
 */
public final class ConvertTokenRequest extends FlapRequest {
    final Flap flap;
    FlapCallback<FLObject> callback;
    private String token;

    public ConvertTokenRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    public final ConvertTokenRequest configure(String token, FlapCallback<FLObject> callback) {
        Flap.log.info("converting oauth token");
        this.token = token;
        this.callback = callback;
        enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        String url = flap.createUrl("/v1/users/convertToken", user, "token", token);
        // the query holds the token, so it is left out of the log
        int queryStart = url != null ? url.indexOf('?') : -1;
        Flap.log.info("flap.convertToken: url=%s", queryStart >= 0 ? url.substring(0, queryStart) : url);
        Flap.sendObjectRequest(callback, url);
    }
}
