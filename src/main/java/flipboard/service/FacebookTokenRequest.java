/*
 * Supplies PathRequest with a createWithSSOWithToken URL for service facebook, carrying the
 * caller-assigned access token and from value as parameters.
 */
package flipboard.service;

public final class FacebookTokenRequest extends PathRequest {
    final Flap flap;
    String accessToken;
    String from;

    FacebookTokenRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final String buildUrl() {
        return flap.createUrl("/v1/flipboard/createWithSSOWithToken",
                user, "service", "facebook",
                "access_token", accessToken, "from", from);
    }
}
