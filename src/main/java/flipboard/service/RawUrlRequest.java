/*
 * Sends a URL given by the caller, unchanged, through the FlapObjectRequest flow. setUrl stores it
 * and enqueues the request.
 */
package flipboard.service;

public final class RawUrlRequest extends FlapObjectRequest {

    String url;
    final Flap flap2;

    RawUrlRequest(Flap flap, User user) {
        super(flap, user, false);
        this.flap2 = flap;
    }

    public final RawUrlRequest setUrl(String url) {
        this.url = url;
        super.enqueue();
        return this;
    }

    @Override
    protected final String buildUrl() {
        return url;
    }
}
