/*
 * Reads or writes one named state blob on Flap and hands a parsed result of type T to a
 * FlapCallback. fetchState and putState only record type, revision, data and callback and then
 * enqueue the task; perform chooses get or put from whether data is non-null. A put posts the
 * URL-encoded data as a single "data=" form field, deflated, with a deflate Content-Encoding
 * header. Subclasses decide only how the response stream becomes T, through parseResult.
 */
package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.model.FlapObjectResult;
import flipboard.toolbox.Strings;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;
import flipboard.util.ImageLoader;

import java.io.IOException;
import java.io.InputStream;

abstract class FlapStateTask<T extends FlapObjectResult> extends FlapRequest {
    final Flap flap;
    protected String type;
    protected String data;
    /**
     * Passed to createUrl together with the flag revision >= 0.
     */
    protected int revision;
    protected FlapCallback<T> callback;

    FlapStateTask(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    /**
     * Initiate a fetchState. A successful result will call notifySuccess with the result.
     */
    public final FlapStateTask<T> fetchState(String type, int revision, FlapCallback<T> callback) {
        // data is not touched here, so the task sends a get only while data is still null.
        this.type = type;
        this.revision = revision;
        this.callback = callback;
        enqueue();
        return this;
    }

    /**
     * Initiate a putState. A successful result will call notifySuccess with the result.
     */
    public final FlapStateTask<T> putState(String type, String data, int revision, FlapCallback<T> callback) {
        this.type = type;
        this.data = data;
        this.revision = revision;
        this.callback = callback;
        enqueue();
        return this;
    }


    @Override
    protected final void perform() {
        // The presence of data alone picks putState over getState.
        boolean putState = data != null;

        // The endpoint is "/v1/social/putState" or "/v1/social/getState".
        final String url = flap.createUrl("/v1/social/" + (putState ? "put" : "get") + "State", user,
                "type", type, revision >= 0, "revision", revision);
        Flap.log.debug("%s state('%s') url: %s", putState ? "put" : "get", type, url);
        try {
            Request.Builder builder = NetworkManager.instance.newRequestBuilder().url(url)
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            if (putState) {
                builder.header("Content-Encoding", "deflate");

                String encodedData;
                try {
                    // On an OutOfMemoryError the image memory cache is cleared and encoding is
                    // tried exactly once more. A second OutOfMemoryError is not caught by the
                    // handlers below and leaves perform, although the finally block still clears
                    // the callback.
                    encodedData = Strings.urlEncode(data);
                } catch (OutOfMemoryError e) {
                    // Free memory and retry once
                    UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "out_of_memory_during_putState");
                    ImageLoader.clearMemoryCache();
                    encodedData = Strings.urlEncode(data);
                }

                // The body is built as "data=" plus the encoded text, turned into bytes and then
                // deflated to match the Content-Encoding header set above.
                builder.post(RequestBody.create(
                        MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"),
                        Strings.deflate(("data=" + encodedData).getBytes())));
            }
            Response response = Flap.execute(builder.build());

            // The stream is taken before the status check, so the finally block below closes it on
            // the non-200 path as well.
            InputStream responseStream = NetworkManager.instance.getResponseStream(response);
            try {
                if (response.code() != 200) {
                    callback.notifyFailure("Unexpected response from flap: " + response.message());
                    return;
                }

                // parse response
                T result = parseResult(responseStream);
                // A null from parseResult is reported as a failure, so notifySuccess never
                // receives null.
                if (result == null) {
                    callback.notifyFailure("null result from flap");
                    return;
                }

                callback.notifySuccess(result);
            } finally {
                responseStream.close();
            }
        } catch (NetworkManager.BaseException e) {
            // Network errors pass their own message, while IO errors are logged and reported with
            // an "unexpected exception" prefix.
            callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error("%-E", e);
            callback.notifyFailure("unexpected exception: " + e);
        } finally {
            // The callback is cleared after each run, so every request needs another fetchState or
            // putState call.
            callback = null;
        }
    }

    /**
     * Creates the result from the response of a successful getState/putState request.
     * If null is returned, a failure is reported to {@link #callback}.
     *
     * @param stateStream Stream containing response contents
     * @return The parsed result object
     */
    protected abstract T parseResult(InputStream stateStream);
}
