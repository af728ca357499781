/*
 * Asks Flap which source magazine belongs to a given URL and returns the reply as an FLObject to a
 * FlapCallback. start logs and stores the URL and callback and then enqueues the task. perform
 * sends a plain GET, closes the body on a bad status, and turns the reply's success flag into
 * notifySuccess or notifyFailure.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;

import java.io.IOException;

public final class SourceMagazineTask extends FlapRequest {
    final Flap flap;
    private String sourceUrl = null;
    FlapCallback<FLObject> callback;

    public SourceMagazineTask(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    public final SourceMagazineTask start(String url, FlapCallback<FLObject> callback) {
        Flap.log.debug("Constructor request sourceMagazineURL for %s", url);
        this.sourceUrl = url;
        this.callback = callback;
        enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        final String url = flap.createUrl("/v1/users/sourceMagazineURL", user, "url", sourceUrl);
        Flap.log.debug("request sourceMagazinURL url: flapurl=%s",url);
        try {
            // The request is an explicit GET with no Content-Type header.
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(url).get().build());
            if (response.code() != 200) {
                response.body().close();
                callback.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }

            // parse response
            FLObject result = JsonUtils.fromJson(NetworkManager.instance.getResponseStream(response), FLObject.class);
            // A body that parses to null is reported as a failure.
            if (result == null) {
                callback.notifyFailure("Unexpected null response from flap");
                return;
            }
            // On a 200 reply whose success flag is false, the server's errormessage is passed on
            // as the failure reason.
            if (result.getBoolean("success")) {
                callback.notifySuccess(result);
            } else {
                callback.notifyFailure(result.getString("errormessage"));
            }
        } catch (NetworkManager.BaseException e) {
            // Network errors get the "unexpected exception" prefix too, with the exception itself
            // in the text, not just its message.
            callback.notifyFailure("unexpected exception: " + e);
        } catch (IOException e) {
            Flap.log.error("%-E", e);
            callback.notifyFailure("unexpected exception: " + e);
        } finally {
            // The callback is cleared after each run.
            callback = null;
        }
    }
}
