/*
 * Logs in, or creates an account, with a service access token. login stores the service, token,
 * API server URL, relative login path and callback, then enqueues the request. perform builds the
 * URL on that path, executes it and parses the reply as UserInfo. It then saves the server
 * experiments, applies any section pages found in the first user state, and hands the UserInfo to
 * the callback.
 */
package flipboard.service;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.abtest.Experiments;
import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;
import flipboard.model.UserInfo;
import flipboard.model.UserState;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class TokenLoginRequest extends FlapRequest {

    private String service;
    private String accessToken;
    FlapCallback<UserInfo> callback;
    /**
     * Given by the caller and sent to the server as api_server_url.
     */
    private String apiServerUrl;
    /**
     * Relative path that createUrl builds the URL on, so the caller, not this class, chooses the
     * endpoint.
     */
    private String loginPath;
    final Flap flap;

    public TokenLoginRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    public final TokenLoginRequest login(String service,
                                         String accessToken, String apiServerUrl, String loginServiceRelativeUrl, FlapCallback<UserInfo> callback) {
        Flap.log.info("Attempt login with service \"%s\"", service);
        this.service = service;
        this.accessToken = accessToken;
        this.callback = callback;
        this.apiServerUrl = apiServerUrl;
        this.loginPath = loginServiceRelativeUrl;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        String url = flap.createUrl(loginPath, user, "service", service, "access_token", accessToken, "api_server_url", apiServerUrl);
        // Only the path is logged, not the built URL carrying the access token.
        Flap.log.info("Flap LoginOrCreateRequestWithServiceWithTokenRequest: %s", loginPath);
        try {
            Request request = NetworkManager.instance.newRequestBuilder()
                    .url(url)
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .build();

            Response response = Flap.execute(request);
            if (response.code() != 200) {
                response.body().close();
                // For a non-200 status the failure message is just the code as text, for example
                // "401", not the HTTP message.
                callback.notifyFailure(Integer.toString(response.code()));
                return;
            }
            // parse the json
            UserInfo userInfo = JsonUtils.fromJson(NetworkManager.instance.getResponseStream(response), UserInfo.class);
            if (userInfo != null) {
                // Experiments are saved for every non-null UserInfo, before the user state is
                // examined.
                Experiments.saveServerExperiments(userInfo.experiments);

                // Apply the section pages carried in the first user state, if any.
                UserState.State userState = null;
                if (userInfo.states != null && userInfo.states.size() > 0) {
                    userState = userInfo.states.get(0);
                }
                if (userState != null && userState.data != null && userState.data._more != null) {
                    // The tocSectionPages entry of the first state's _more map is cast unchecked
                    // to a list of lists of FLObject. When that entry is absent, applySectionPages
                    // is skipped.
                    List<List<FLObject>> sectionMapsValue = (List<List<FLObject>>) userState.data._more.get("tocSectionPages");
                    if (sectionMapsValue != null) {
                        userInfo.applySectionPages(sectionMapsValue);
                    }
                }
                callback.notifySuccess(userInfo);
            } else {
                callback.notifyFailure("unexpected null response");
            }
        } catch (NetworkManager.BaseException e) {
            callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error("%-E", e);
            callback.notifyFailure("unexpected exception: " + e);
        } finally {
            callback = null;
        }
    }
}
