/*
 * Reports an item or a comment to the server. flag stores the section, object id, comment id, URL,
 * type and callback, then enqueues the request. perform builds a flagItem URL, executes it through
 * Flap.execute, parses the JSON body as an FLObject and reports the outcome with a single callback
 * call.
 */
package flipboard.service;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;

import java.io.IOException;

final class FlagItemRequest extends FlapRequest {

    final Flap flap;
    String section;
    String oid;
    String commentId;
    String url;
    String type;
    FlapCallback<FLObject> callback;

    FlagItemRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }


    public final void flag(String section, String oid, String commentId,
                           String url, String type, FlapCallback<FLObject> callback) {

        this.section = section;
        this.oid = oid;
        this.commentId = commentId;
        this.url = url;
        this.type = type;
        this.callback = callback;

        super.enqueue();
    }

    @Override
    protected final void perform() {
        String flapUrl = flap.createUrl("/v1/social/flagItem", user, "oid", oid, "section", section, "url", url, "type", type, "commentid", commentId);
        Flap.log.info("flap.flag: url=%s", flapUrl);
        try {
            Request request = NetworkManager.instance.newRequestBuilder()
                    .url(flapUrl)
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .build();

            Response r = Flap.execute(request);
            // Any status other than 200 closes the unread body and fails with the HTTP status
            // message, without parsing any JSON.
            if (r.code() != 200) {
                r.body().close();
                callback.notifyFailure("Unexpected response from flap: " + r.message());
                return;
            }
            final FLObject obj = JsonUtils.fromJson(NetworkManager.instance.getResponseStream(r), FLObject.class);
            if (obj != null) {
                // A 200 reply can still be a failure. The JSON success flag must be true;
                // otherwise its errormessage string is passed to the callback.
                if (obj.getBoolean("success")) {
                    callback.notifySuccess(obj);
                } else {
                    callback.notifyFailure(obj.getString("errormessage"));
                }
            } else {
                callback.notifyFailure("Unexpected null response from flap");
            }
        } catch (IOException e) {
            callback.notifyFailure(e.getMessage());
        } finally {
            // The callback reference is cleared after every outcome, including the early return
            // for a bad status.
            callback = null;
        }
    }
}
