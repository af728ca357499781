/*
 * Asks the server to reserve a URL for the user. reserve stores the callback and enqueues the
 * request. perform sends a GET to reserveURL with only the user-derived parameters, parses the
 * JSON reply, and reports success or the server's error message to the callback.
 */
package flipboard.service;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;

import java.io.IOException;

final class ReserveUrlRequest extends FlapRequest {

    FlapCallback<FLObject> callback;
    final Flap flap;

    ReserveUrlRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    public final ReserveUrlRequest reserve(FlapCallback<FLObject> callback) {
        this.callback = callback;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        String url = flap.createUrl("/v1/social/reserveURL", user);
        Flap.log.info("reserve url: flapurl=%s", url);
        try {

            Request request = NetworkManager.instance.newRequestBuilder()
                    .url(url)
                    .get()
                    .build();

            Response r = Flap.execute(request);
            // A non-200 status closes the body and fails with the status message before any
            // parsing.
            if (r.code() != 200) {
                r.body().close();
                callback.notifyFailure("Unexpected response from flap: " + r.message());
                return;
            }
            final FLObject obj = JsonUtils.fromJson(NetworkManager.instance.getResponseStream(r), FLObject.class);
            if (obj != null) {
                if (obj.getBoolean("success")) {
                    callback.notifySuccess(obj);
                } else {
                    callback.notifyFailure(obj.getString("errormessage"));
                }
            } else {
                callback.notifyFailure("Unexpected null response from flap");
            }
        } catch (NetworkManager.BaseException e) {
            // NetworkManager errors pass their message on; other I/O errors are logged as well as
            // reported.
            callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error("%-E", e);
            callback.notifyFailure("unexpected exception: " + e);
        } finally {
            // The callback is dropped after it is notified, whichever path was taken.
            callback = null;
        }
    }
}
