/*
 * Loads commentary for a list of object ids from a path the caller chooses. configure stores the
 * ids, path and callback, sets pageKey to null and enqueues the request. perform builds the URL,
 * sends it and passes the 200 reply, parsed as CommentaryResult, to the callback. A non-200 status
 * or an exception goes to notifyFailure, and the callback is released when perform ends.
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
* Asynchronously retrieve commentary for a set of object ids.
 */
final class CommentaryRequest extends FlapRequest {
    final Flap flap;
    List<String> oids;
    /**
     * Initial endpoint only; configure always replaces it with the path it is given.
     */
    private String path = "/v1/social/commentary";
    private String pageKey;
    ResponseCallback callback;

    CommentaryRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    public final CommentaryRequest configure(List<String> oids, String path, ResponseCallback callback) {
        this.oids = oids;
        this.callback = callback;
        this.path = path;
        this.pageKey = null;
        enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        // The same shape as the activity URL, except that the path comes from configure and a
        // pageKey pair is added.
        String url = flap.createUrl(path, user, "oid", oids, "pageKey", this.pageKey);
        Flap.log.info("flap.commentary: url=%s", url);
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
            callback.notifySuccess(result);

        } catch (NetworkManager.BaseException e) {
            callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.warning("%-E", e);
            callback.notifyFailure("Unexpected exception: " + e);
        } finally {
            // Also runs after the early return on a non-200 status, so the callback is dropped on
            // every path.
            callback = null;
        }
    }
}
