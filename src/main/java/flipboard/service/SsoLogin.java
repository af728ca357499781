/*
 * Builds the SSO account-creation URL for whichever service the service field names, also sending
 * the token, API server URL and origin.
 */
package flipboard.service;

public final class SsoLogin extends PathRequest {
    /**
     * These four fields are read when buildUrl runs, as service, access_token, api_server_url and
     * from, so set them first.
     */
    String service;
    String token;
    String apiServerUrl;
    String from;
    final Flap flap;

    SsoLogin(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final String buildUrl() {
        return this.flap.createUrl("/v1/flipboard/createWithSSOWithToken",
                this.user,
                "service", this.service,
                "access_token", this.token,
                "api_server_url", this.apiServerUrl,
                "from", this.from);
    }
}
