/*
 * Saves a feed item to a named service and reports the server's verdict to a
 * FlapCallback<FLObject>. startSave stores the service, item and callback and then enqueues the
 * task. perform sends the item's source URL, title and id, parses the reply and turns the reply's
 * success flag into either notifySuccess or notifyFailure.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.json.JsonUtils;

import java.io.IOException;

public final class FlapSaveTask extends FlapRequest {
    final Flap flap;
    String service;
    FeedItem feedItem;
    FlapCallback<FLObject> callback;

    public FlapSaveTask(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    /**
     * feedItem is read again inside perform, so it must be non-null when the queued task runs.
     */
    public final FlapSaveTask startSave(final String service, final FeedItem feedItem, final FlapCallback<FLObject> callback) {
        this.service = service;
        this.feedItem = feedItem;
        this.callback = callback;
        enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        // The item's sourceURL, title and id go out as the url, title and oid query parameters.
        final String url = flap.createUrl("/v1/social/save", user, "url", feedItem.sourceURL, "service",
                service, "title", feedItem.title, "oid", feedItem.id);
        Flap.log.debug("flap.save: service=%s url=%s", service, url);
        try {
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(url).
                    header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            // A non-200 status is logged and reported to the callback as a failure.
            if (response.code() != 200) {
                Flap.log.error("Unexpected response from flap: " + response.message());
                callback.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            // parse response
            FLObject result = JsonUtils.fromJson(NetworkManager.instance.getResponseStream(response), FLObject.class);
            if (result == null) {
                // A body that parses to null is reported as a failure instead of reaching
                // notifySuccess.
                callback.notifyFailure("Unexpected null response from flap");
                return;
            }
            // A 200 reply can still fail: when the success flag is false, the server's
            // errormessage string is passed to notifyFailure.
            if (result.getBoolean("success")) {
                callback.notifySuccess(result);
            } else {
                callback.notifyFailure(result.getString("errormessage"));
            }
        } catch (NetworkManager.BaseException e) {
            // Network errors pass their own message, while IO errors are logged with their stack
            // and reported with an "unexpected exception" prefix.
            callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error("%-E", e);
            callback.notifyFailure("unexpected exception: " + e);
        } finally {
            // The callback is cleared after each run, so a reused task needs another startSave.
            callback = null;
        }
    }
}
