/*
 * Fetches social activity for a list of object ids. configure stores the ids and callback and
 * enqueues the request; perform later builds the /v1/social/activity URL, sends it and parses a
 * 200 reply as CommentaryResult for the callback. A non-200 status, a null parse, a network
 * exception or an IOException all end in notifyFailure, and the callback is dropped afterwards.
 */
package flipboard.service;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.CommentaryResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Asynchronously retrieve activity story for a set of object ids.
 */
final class ActivityRequest extends FlapRequest {
    final Flap flap;
    List<String> oids;
    ResponseCallback callback;

    ActivityRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    /**
     * The fields are assigned before enqueue because perform reads them when the request runs;
     * returning this lets the caller keep a handle on the queued request.
     */
    public final ActivityRequest configure(List<String> oids, ResponseCallback callback) {
        this.oids = oids;
        this.callback = callback;
        enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        // The whole oids list is handed to createUrl under the single key oid.
        String url = flap.createUrl("/v1/social/activity", user, "oid", oids);
        Flap.log.info("flap.activity: url=%s", url);
        try {
            Request request = NetworkManager.instance.newRequestBuilder()
                    .url(url)
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .build();
            Response response = Flap.execute(request);
            if (response.code() != HttpURLConnection.HTTP_OK) {
                response.body().close();
                callback.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }

            CommentaryResult result = JsonUtils.fromJson(
                    NetworkManager.instance.getResponseStream(response),
                    CommentaryResult.class);
            if (result != null) {
                callback.notifySuccess(result);
            } else {
                callback.notifyFailure("CommentaryResult is null");
            }

        } catch (NetworkManager.BaseException e) {
            callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.warning("%-E", e);
            callback.notifyFailure("Unexpected exception: " + e);
        } finally {
            callback = null;
        }
    }
}
