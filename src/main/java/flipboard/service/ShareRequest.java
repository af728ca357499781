/*
 * Posts a share to social services. configure stores the message, service, targets, optional link
 * and callback and enqueues the request, and perform picks the endpoint by whether an object id
 * was given at construction. A 200 reply is parsed as a generic FLObject and a success goes to
 * notifySuccess. A failure scans the per-target responses and asks the callback to relogin to the
 * first service that requests it, falling back to notifyFailure with the server message.
 */
package flipboard.service;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;
import flipboard.toolbox.CommonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Share an object socially, optionally with a comment.
 */
final class ShareRequest extends FlapRequest {
    final Flap flap;
    String text;
    private final Section section;
    private String service;
    private List<String> targets;
    /**
     * The link sent with the share; perform declares a local url that shadows it, which is why the
     * query reads this.url.
     */
    private String url = null;
    ServiceReloginHandler callback;

    /**
     * Null selects a plain status post through compose; non-null shares that object with a
     * comment.
     */
    private final String oid;

    ShareRequest(Flap flap, User user, String oid, Section section) {
        super(user);
        this.flap = flap;
        this.oid = oid;
        this.section = section;
    }

    public final ShareRequest configure(String text, String service,
                                               List<String> targets, String url, ServiceReloginHandler callback) {
        Flap.log.info("Compose message: \"%s\" to be sent on %s", text, service);
        this.text = text;
        this.service = service;
        this.targets = targets;
        this.url = url;
        this.callback = callback;
        enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        String remoteid = null;
        // The section's remote id is sent as sectionid only when a section exists and the id is
        // not blank; otherwise null is passed.
        if (section != null && !CommonUtils.isBlank(section.tocSection.remoteid)) {
            remoteid = section.tocSection.remoteid;
        }

        // If OID exists, initiate a share and comment operation.  If there's no OID populated, initiate a status share only
        String url;
        if (oid == null) {
            // The message goes out as message here but as text in shareWithComment.
            url = flap.createUrl("/v1/social/compose", user, "message", text,
                    "service", service, "url", this.url,
                    "sectionid", remoteid, "target", targets);
        } else {
            url = flap.createUrl("/v1/social/shareWithComment", user, "text", text,
                    "service", service, "oid", oid, "url", this.url,
                    "sectionid", remoteid, "target", targets);
        }
        Flap.log.info("flap.shareWithComment: url=%s", url);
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

            FLObject result = JsonUtils.fromJson(
                    NetworkManager.instance.getResponseStream(response),
                    FLObject.class);
            if (result != null) {
                if (result.getBoolean("success")) {
                    callback.notifySuccess(result);
                } else {
                    // Special case relogin to third party service requests
                    FLObject responses = result.getObject("targetResponses");
                    // The single top-level errormessage is used for both relogin and failure, so
                    // per-target messages are not passed on.
                    String errorMessage = result.getString("errormessage");
                    boolean needRelogin = false;
                    if (responses != null) {
                        // Stops at the first target that names a service and whose action is
                        // relogin, e.g. targets A(ok) and B(relogin) trigger one relogin for B.
                        for (String k : responses.keySet()) {
                            FLObject resp = responses.getObject(k);
                            String action = resp.getString("action");
                            String serviceId = resp.getString("service");
                            if (serviceId != null && action != null && action.equals("relogin")) {
                                callback.reloginToService(serviceId, errorMessage);
                                needRelogin = true;
                                break;
                            }
                        }
                    }
                    // Relogin and failure are exclusive, so the callback hears about exactly one
                    // of them.
                    if (!needRelogin) {
                        callback.notifyFailure(errorMessage);
                    }
                }
            } else {
                callback.notifyFailure("Unexpected null response from flap");
            }

        } catch (NetworkManager.BaseException be) {
            callback.notifyFailure(be.getMessage());
        } catch (IOException e) {
            Flap.log.warning("%-E", e);
            callback.notifyFailure("unexpected exception: " + e);
        } finally {
            callback = null;
        }
    }
}
