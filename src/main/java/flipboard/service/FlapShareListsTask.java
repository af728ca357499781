/*
 * Fetches the user's share lists for one ConfigService and hands the parsed SectionListResult to a
 * SectionListCallback. start stores the service and callback, resets the page key and enqueues the
 * task. perform sends service.id with the page key, reports success or a failure message, and then
 * closes the response stream and clears the callback.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigService;
import flipboard.model.SectionListResult;

import java.io.IOException;

/**
 * Fetches the user's share lists for a service.
 */
public final class FlapShareListsTask extends FlapRequest {
    final Flap flap;
    ConfigService service;
    String pageKey;
    SectionListCallback callback;

    FlapShareListsTask(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    public final FlapShareListsTask start(ConfigService service, SectionListCallback callback) {
        this.service = service;
        // start always asks for the first page, because the page key is reset to null on every
        // call.
        this.pageKey = null;
        this.callback = callback;
        enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        final String url = flap.createUrl("/v1/social/getMyShareLists", user, "service", service.id, "pageKey", pageKey);
        Flap.log.debug("flap.shareLists: url=%s", url);
        // The response is declared outside the try so the finally block can close it on every path
        // once a request has returned.
        Response response = null;
        try {
            response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(url).
                    header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());

            if (response.code() != 200) {
                callback.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            // parse response
            SectionListResult result = JsonUtils.fromJson(NetworkManager.instance.getResponseStream(response), SectionListResult.class);
            callback.notifySuccess(result);
        } catch (NetworkManager.BaseException e) {
            // Network errors pass their own message; IO errors are logged and reported with an
            // "Unexpected exception" prefix.
            callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error("%-E", e);
            callback.notifyFailure("Unexpected exception: " + e);
        } finally {
            // The stream is closed whether parsing succeeded, failed or never started. An
            // IOException from the close is only logged, since the callback has already been told
            // the outcome.
            if (response != null) {
                try {
                    response.body().byteStream().close();
                } catch (IOException e) {
                    Flap.log.error("%-E", e);
                }
            }
            callback = null;
        }
    }
}
