package flipboard.service;

final class PasswordLoginRequest extends PathRequest {

    final Flap flap;
    String username;
    String password;
    boolean forgetCurrentAccount;

    PasswordLoginRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    final PasswordLoginRequest login(String username, String password, boolean forgetCurrentAccount, AbstractCallback abstractcallback) {
        callback = abstractcallback;
        this.username = username;
        this.password = password;
        this.forgetCurrentAccount = forgetCurrentAccount;
        enqueue();
        return this;
    }

    @Override
    protected final String buildUrl() {
        return flap.createUrl("/v1/flipboard/login", user, "username", username, "password", password, forgetCurrentAccount, "forgetCurrentAccount", true);
    }
}
