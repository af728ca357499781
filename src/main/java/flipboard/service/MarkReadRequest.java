package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.toolbox.Strings;

import java.io.IOException;
import java.util.Collection;

/**
 * Marks the given items of a section as read or unread.
 */
public final class MarkReadRequest extends FlapRequest {

    String action;
    String sectionId;
    String service;
    Collection<FeedItem> items;
    FlapCallback<FLObject> callback;

    final Flap flap;

    public MarkReadRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    public final void markRead(String sectionId, String service, Collection<FeedItem> items, FlapCallback<FLObject> callback) {
        action = "read";
        this.sectionId = sectionId;
        this.service = service;
        this.items = items;
        this.callback = callback;
        super.enqueue();
    }

    public final void markUnread(String sectionId, Collection<FeedItem> items, FlapCallback<FLObject> callback) {
        action = "unread";
        this.sectionId = sectionId;
        this.items = items;
        this.callback = callback;
        super.enqueue();
    }

    @Override
    protected final void perform() {
        String url = flap.createUrl("/v1/social/" + action, user, "sectionid", sectionId, "service", service);

        StringBuilder params = new StringBuilder();
        if (items != null) {
            for (FeedItem item : items) {
                if (params.length() > 0) {
                    params.append("&");
                }
                params.append("oid=").append(Strings.urlEncode(item.id));
            }
        }

        String body = params.toString();

        Flap.log.info("flap.%s: url=%s?%s", action, url, body);
        try {

            Request request = NetworkManager.instance.newRequestBuilder()
                    .url(url)
                    .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), body.getBytes()))
                    .build();

            Response r = Flap.execute(request);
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
        } catch (IOException e) {
            callback.notifyFailure(e.getMessage());
        } finally {
            callback = null;
        }
    }
}
