/*
 * Builds the SSO account-creation URL for the wechat service, sending the token field as
 * access_token; token is read at build time, so set it first.
 */
package flipboard.service;

public final class WeChatLogin extends PathRequest {
    String token;
    final Flap flap;

    WeChatLogin(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final String buildUrl() {
        return this.flap.createUrl("/v1/flipboard/createWithSSOWithToken", this.user, "service", "wechat", "access_token", this.token);
    }
}
