/*
 * Likes or unlikes a feed item on the user's behalf. configure stores the direction, optional
 * extras and callback, then enqueues the request. perform builds a like or unlike URL for the
 * item's activity id, sends it through Flap.execute and parses the JSON reply. On success it
 * records a usage event, may log an ad like, and notifies the callback. On failure it either asks
 * the callback to log in to a service again or reports an error.
 */
package flipboard.service;

import android.os.Bundle;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.toolbox.Strings;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.ActionQueue;

import java.io.IOException;

public final class LikeRequest extends FlapRequest {


    final Flap flap;
    final Section section;
    final FeedItem item;
    /**
     * Ad impression values given at construction. Only their like field is used.
     */
    private AdNativeImpressionValues adImpressionValues;
    ServiceReloginHandler callback;
    boolean liked;
    private Bundle extras;

    public LikeRequest(Flap flap, User user, Section section, FeedItem item, AdNativeImpressionValues adValues) {
        super(user);
        this.flap = flap;
        this.section = section;
        this.item = item;
        adImpressionValues = adValues;
    }

    public final LikeRequest configure(boolean liked, Bundle extras, ServiceReloginHandler callback) {
        this.liked = liked;
        this.callback = callback;
        this.extras = extras;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        String action = liked ? "like" : "unlike";
        String url = flap.createUrl("/v1/social/" + action, user, "oid", item.getItemActivityId());
        // Each extras entry is read with getString and appended as an encoded query pair. For
        // example, key "src" with value "feed" adds "&src=feed".
        if (extras != null) {
            for (String key : extras.keySet()) {
                url += "&" + Strings.urlEncode(key) + "=" + Strings.urlEncode(extras.getString(key));
            }
        }
        Flap.log.info("flap.%s: url=%s", action, url);
        try {

            Request request = NetworkManager.instance.newRequestBuilder()
                    .url(url)
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .build();

            Response r = Flap.execute(request);
            if (r.code() != 200) {
                r.body().close();
                callback.notifyFailure("Unexpected response from flap: " + r.message());
                return;
            }
            FLObject obj = JsonUtils.fromJson(NetworkManager.instance.getResponseStream(r), FLObject.class);
            if (obj != null) {
                if (obj.getBoolean("success")) {
                    ActionQueue.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.like, section, item, item.service).submit();
                    // The ad event is logged only when liking, not unliking, and only when ad
                    // values were given.
                    if (liked && adImpressionValues != null) {
                        FLAdManager.logAdEvent(adImpressionValues.like);
                    }
                    callback.notifySuccess(obj);
                } else {
                    String actionResponse = obj.getString("action");
                    final String msg = obj.getString("errormessage");
                    if (msg != null) {
                        // A failed reply with an error message and action "relogin" goes to
                        // reloginToService, along with the service the server names. Any other
                        // message is reported as a plain failure. A reply without a message gets a
                        // generic failure text.
                        if (actionResponse != null && actionResponse.equals("relogin")) {
                            callback.reloginToService(obj.getString("service"), msg);
                        } else {
                            callback.notifyFailure(obj.getString("errormessage"));
                        }
                    } else {
                        callback.notifyFailure("Unexpected response from flap");
                    }
                }
            } else {
                callback.notifyFailure("Unexpected null response from flap");
            }
        } catch (NetworkManager.BaseException e) {
            callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            // Other I/O errors are logged and reported with the exception text, while
            // NetworkManager errors pass only their message on.
            Flap.log.error("%-E", e);
            callback.notifyFailure("unexpected exception: " + e);
        } finally {
            callback = null;
        }
    }
}
