/*
 * Disconnects an account service from the user. perform builds a removeService URL from the
 * service field and executes it through Flap.execute. When a callback is present, it reports the
 * parsed JSON result or the error to it. Every notification here is guarded by a null check on the
 * callback.
 */
package flipboard.service;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;

import java.io.IOException;

final class RemoveServiceRequest extends FlapRequest {

    /**
     * Both service and callback are package fields read by perform, so they must hold their values
     * before the request runs.
     */
    String service;
    FlapCallback<FLObject> callback;
    final Flap flap;

    RemoveServiceRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    @Override
    protected final void perform() {
        String url = flap.createUrl("/v1/flipboard/removeService", user, "service", service);
        Flap.log.info("Flap removeService: %s", url);
        try {

            Request request = NetworkManager.instance.newRequestBuilder()
                    .url(url)
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .build();

            Response r = Flap.execute(request);
            // The body of a non-200 reply is closed even when no callback is waiting, since
            // nothing else reads it.
            if (r.code() != 200) {
                r.body().close();
            }
            if (callback != null) {
                if (r.code() == 200) {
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
                } else {
                    callback.notifyFailure("Unexpected response from flap: " + r.message());
                }
            }
        } catch (NetworkManager.BaseException e) {
            if (callback != null) {
                callback.notifyFailure(e.getMessage());
            }
        } catch (IOException e) {
            Flap.log.error("%-E", e);
            if (callback != null) {
                callback.notifyFailure("unexpected exception: " + e);
            }
        } finally {
            // Cleared after every outcome, so the finished request holds no callback.
            callback = null;
        }
    }
}
