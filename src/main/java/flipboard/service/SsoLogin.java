package flipboard.service;

public final class SsoLogin extends PathRequest {
    String service;
    String token;
    String apiServerUrl;
    String from;
    final Flap flap;

    SsoLogin(Flap f, User u) {
        super(f, u);
        this.flap = f;
    }

    @Override
    protected final String buildUrl() {
        // Generic SSO login; the caller sets service, token, server URL and origin before the path
        // is built.
        return this.flap.createUrl("/v1/flipboard/createWithSSOWithToken",
                this.user,
                "service", this.service,
                "access_token", this.token,
                "api_server_url", this.apiServerUrl,
                "from", this.from);
    }
}
