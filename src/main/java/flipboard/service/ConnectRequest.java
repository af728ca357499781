/*
 * Builds the /v1/flipboard/connect URL from account fields that the caller assigns directly before
 * the request runs, and posts the password in the form body; PathRequest does the sending and the
 * response handling.
 */
package flipboard.service;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

public final class ConnectRequest extends PathRequest {
    final Flap flap;
    String email;
    String password;
    String image;
    String realName;
    String from;

    ConnectRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final String buildUrl() {
        return flap.createUrl("/v1/flipboard/connect", user,
                "email", email, "realName", realName, "image", image, "from", from);
    }

    @Override
    protected final RequestBody buildBody() {
        return new FormEncodingBuilder().add("password", password).build();
    }
}
