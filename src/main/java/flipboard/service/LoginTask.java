package flipboard.service;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import flipboard.model.ConfigService;
import flipboard.toolbox.Strings;

/**
 * Logs in to a service with a username and password, using the configured endpoint or xauthLogin;
 * the password is posted in the form body.
 */
public final class LoginTask extends PathRequest {
    final Flap flap;
    String username;
    String password;
    ConfigService service;

    public LoginTask(Flap flap, User user, ConfigService service) {
        super(flap, user);
        this.flap = flap;
        this.service = service;
    }

    public final LoginTask login(String username, String password, AbstractCallback callback) {
        this.callback = callback;
        this.username = username;
        this.password = password;
        enqueue();
        return this;
    }

    @Override
    protected final String buildUrl() {
        final String url;
        String userNameKey;
        // The username parameter name comes from the service configuration and is URL-encoded.
        // "username" is the fallback.
        if (service.authenticationUserNameKey != null) {
            userNameKey = Strings.urlEncode(service.authenticationUserNameKey);
        } else {
            userNameKey = "username";
        }
        // A custom endpoint replaces xauthLogin and leaves out the loginService parameter. The
        // endpoint is encoded one path segment at a time, keeping its slashes.
        if (service.authenticationEndPoint != null) {
            url = flap.createUrl("/" + encodePath(service.authenticationEndPoint), user, userNameKey, username);
        } else {
            url = flap.createUrl("/v1/users/xauthLogin", user, userNameKey, username, "loginService", service.id);
        }
        return url;
    }

    @Override
    protected final RequestBody buildBody() {
        return new FormEncodingBuilder().add("password", password).build();
    }

    private static String encodePath(String path) {
        String[] segments = path.split("/", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(Strings.urlEncode(segments[i]));
        }
        return sb.toString();
    }

}
