/*
 * Builds the SSO account-creation URL for the twitter service, sending the token field as
 * access_token; token is read at build time, so set it first.
 */
package flipboard.service;

public final class TwitterLogin extends PathRequest {
    String token;
    final Flap flap;

    TwitterLogin(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final String buildUrl() {
        return this.flap.createUrl("/v1/flipboard/createWithSSOWithToken", this.user, "service", "twitter", "access_token", this.token);
    }
}
