/*
 * Fetches one page of a section list from a caller-given path and reports the parsed
 * SectionListResult to a SectionListCallback. start stores the path, page key and callback and
 * then enqueues the task. perform later reads those fields, runs one request and passes either the
 * result or a failure message to the callback.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.SectionListResult;

import java.io.IOException;

/**
 * Fetches a paged list of sections from the given Flap path.
 */
final class FlapListsTask extends FlapRequest {
    final Flap flap;
    String path;
    String pageKey;
    SectionListCallback callback;

    FlapListsTask(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    /**
     * All three fields are assigned before enqueue, so perform finds them set when it runs.
     */
    public final FlapListsTask start(String path, String pageKey, SectionListCallback callback) {
        this.path = path;
        this.pageKey = pageKey;
        this.callback = callback;
        enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        // A leading slash is added here, so a path of "v1/lists" becomes "/v1/lists".
        final String url = flap.createUrl("/"+path, user, "pageKey", pageKey);
        Flap.log.debug("flap.lists: url=%s", url);
        try {
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(url).
                    header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());

            if (response.code() != 200) {
                // On a non-200 status the body is closed unread before the failure is reported.
                response.body().close();
                callback.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }

            // parse response
            SectionListResult result = JsonUtils.fromJson(NetworkManager.instance.getResponseStream(response), SectionListResult.class);
            callback.notifySuccess(result);
        } catch (NetworkManager.BaseException e) {
            callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error("%-E", e);
            callback.notifyFailure("Unexpected exception: " + e);
        } finally {
            // The callback is cleared after every run, so each run needs a fresh start call to
            // supply one.
            callback = null;
        }
    }
}
