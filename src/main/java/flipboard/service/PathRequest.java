/*
 * Shared request flow for endpoints that differ only in their URL: perform takes the URL from
 * buildUrl, logs it, sends it and maps the reply onto an AbstractCallback. A 200 body is parsed as
 * UserInfo and routed by its success flag to notifySuccess or notifyFailure with the error code. A null parse, any other
 * status or an exception becomes notifyFailure, and status 418 becomes notifyMaintenance. The
 * callback must be set before perform runs and is cleared when it ends.
 */
package flipboard.service;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.abtest.Experiments;
import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.UserInfo;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
* Generate a Flap URL and issue an invocation against it.
 */
public abstract class PathRequest extends FlapRequest {
    final Flap flap;
    /**
     * Public so the caller can assign it after construction; it must be non-null by the time
     * perform runs.
     */
    public AbstractCallback callback;

    PathRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    @Override
    protected final void perform() {
        assert callback != null;
        String url = buildUrl();
        // the query may carry passwords or tokens, so it is left out of the log
        int queryStart = url != null ? url.indexOf('?') : -1;
        // For ".../login?username=a&password=b" only ".../login" is logged; a URL without '?', or
        // a null URL, is logged as it is.
        Flap.log.info("flap: %s", queryStart >= 0 ? url.substring(0, queryStart) : url);
        try {
            RequestBody body = buildBody();
            Request request = NetworkManager.instance.newRequestBuilder()
                    .url(url)
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .method(body != null ? "POST" : "GET", body)
                    .build();
            Response response = Flap.execute(request);
            if (response.code() != HttpURLConnection.HTTP_OK) response.body().close();
            switch (response.code()) {
            case HttpURLConnection.HTTP_OK:
                UserInfo result = JsonUtils.fromJson(NetworkManager.instance.getResponseStream(response), UserInfo.class);
                if (result == null) {
                    callback.notifyFailure("Unexpected null response from flap");
                } else if (!result.success) {
                    callback.notifyFailure(result.errorcode, (result.errormessage != null) ? result.errormessage : "");
                } else {
                    Experiments.saveServerExperiments(result.experiments);
                    // When the reply nests the user record in userInfo that record is passed on,
                    // otherwise the top-level result itself is.
                    callback.notifySuccess((result.userInfo != null) ? result.userInfo : result);
                }
                break;

            case 418:
                this.callback.notifyMaintenance();
                break;

            default:
                callback.notifyFailure("Unexpected response from flap: " + response.message());
                break;
            }
        } catch (NetworkManager.BaseException e) {
            callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.warning("%-E", e);
            callback.notifyFailure("unexpected exception: " + e);
        } finally {
            callback = null;
        }
    }

    /**
     * Abstract method that should construct the URL for this request.
     */
    protected abstract String buildUrl();

    /**
     * The form sent as the body of a POST, for fields that must stay out of the URL; null sends a GET.
     */
    protected RequestBody buildBody() {
        return null;
    }
}
