/*
 * Logs in with a username and password through the PathRequest flow. login stores the credentials,
 * the flag and the callback, then enqueues the request. The overrides below supply the URL and the
 * form body.
 */
package flipboard.service;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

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
        // Only the username and the optional forgetCurrentAccount pair go into the URL. That pair
        // is preceded by the flag itself.
        return flap.createUrl("/v1/flipboard/login", user, "username", username, forgetCurrentAccount, "forgetCurrentAccount", true);
    }

    @Override
    protected final RequestBody buildBody() {
        // The password travels in the form-encoded body, not in the URL.
        return new FormEncodingBuilder().add("password", password).build();
    }
}
