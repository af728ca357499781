/*
 * Shares one feed item through its own service and reports the server's verdict to a
 * FlapCallback<FLObject>. The item and section are fixed at construction, while start supplies a
 * new callback and enqueues the task. perform sends the item's social id and service, and on a
 * true success flag also logs an ad share event when the item carries ad metric values. The
 * finally block clears the callback and closes the response body on every path that got a
 * response.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;

import java.io.IOException;

public final class FlapShareTask extends FlapRequest {
    final FeedItem feedItem;
    final Section section;
    final Flap flap;
    FlapCallback<FLObject> callback;

    public FlapShareTask(Flap flap, User user, Section section, FeedItem feedItem) {
        super(user);
        this.flap = flap;
        this.feedItem = feedItem;
        this.section = section;
    }

    public final FlapShareTask start(FlapCallback<FLObject> callback) {
        this.callback = callback;
        enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        // The oid comes from getSocialId, not the item's plain id, and the service is taken from
        // the item itself.
        final String url = flap.createUrl("/v1/social/share", user, "oid", feedItem.getSocialId(), "service", feedItem.service);
        Flap.log.debug("flap.share: url=%s", url);
        Response response = null;
        try {
            response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(url).
                    header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());

            if (response.code() != 200) {
                callback.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            // parse response
            FLObject result = JsonUtils.fromJson(NetworkManager.instance.getResponseStream(response), FLObject.class);
            // A body that parses to null counts as a failure.
            if (result == null) {
                callback.notifyFailure("Unexpected null response from flap");
                return;
            }
            // The ad event is logged before notifySuccess, and only for items whose
            // getAdMetricValues is non-null.
            if (result.getBoolean("success")) {
                AdNativeImpressionValues impression = feedItem.getAdMetricValues();
                if (impression != null) {
                    FLAdManager.logAdEvent(impression.share);
                }
                callback.notifySuccess(result);
            } else {
                // A false success flag passes the server's errormessage to notifyFailure.
                callback.notifyFailure(result.getString("errormessage"));
            }
        } catch (NetworkManager.BaseException e) {
            callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error("%-E", e);
            callback.notifyFailure("unexpected exception: " + e);
        } finally {
            callback = null;
            // Closing here covers both the non-200 return and the parsed path. Any exception from
            // close is swallowed, since the outcome has already been reported.
            if (response != null) {
                try {
                    response.body().close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
