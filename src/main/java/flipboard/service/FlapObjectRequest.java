/*
 * Builds a URL through a subclass, sends it with up to two retries on 5XX statuses, and hands the
 * parsed FlintObject to onObjectResponse or a reason to onError. perform is final, so subclasses
 * shape a request only through buildUrl, the formEncoded flag and the two hooks. Each attempt
 * rebuilds the request, adding A/B test groups as form fields and a sanitized default User-Agent.
 */
package flipboard.service;

import android.util.Pair;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.abtest.Experiments;
import flipboard.gui.FLWebView;
import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.FlintObject;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;
import flipboard.util.Log;

/**
 * Convenience base class for requests which build a Flap API URL, perform it synchronously and
 * handle the resulting FlintObject (or report failure).
 */
public abstract class FlapObjectRequest extends FlapRequest {
    final Flap flap;
    /**
     * When false, a 200 response ends the request with neither hook called.
     */
    private final boolean parseResponse;

    /**
     * When true, the Content-Type header and the ab_test form body below are both left off.
     */
    public boolean formEncoded = false;

    FlapObjectRequest(final Flap flap, final User user, boolean parseResponse) {
        super(user);
        this.flap = flap;
        this.parseResponse = parseResponse;
    }

    /**
     * Generate the URL to request.
     */
    protected abstract String buildUrl();

    /**
     * Called with the parsed response object.
     * If this throws an exception, then onError() will also be called.
     */
    protected void onObjectResponse(FlintObject result) {

    }

    /**
     * Called on failure.
     */
    protected void onError(String reason) {

    }

    @Override
    protected final void perform() {
        // fetch the command URL
        final String url = buildUrl();

        try {
            Response response = null;
            // attempt counts the request about to be sent and is bumped after each response. A 5XX
            // on the first request makes it 2, so the task retries after 1000 ms; a 5XX on the
            // second makes it 3 and the task retries after 2000 ms. A third response makes it 4
            // and always ends the loop, so at most three requests go out.
            int attempt = 1;
            int delayMillis = 1000;
            while (true) {
                Flap.log.debug("URL %s", withoutQuery(url));
                Request.Builder requestBuilder = NetworkManager.instance.newRequestBuilder().url(url);
                if (!this.formEncoded) {
                    requestBuilder.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    FormEncodingBuilder form = new FormEncodingBuilder();
                    String abTestGroups = Experiments.getAllExperiments();
                    if (!CommonUtils.isBlank(abTestGroups)) {
                        // The group list is comma-separated, and each entry becomes its own
                        // ab_test field, so "a,b" adds two fields.
                        for (String abTestGroup : abTestGroups.split(",")) {
                            form.add("ab_test", abTestGroup);
                        }
                        // The form is posted only when at least one group exists; otherwise no
                        // body is attached.
                        requestBuilder.post(form.build());
                    }
                }

                Pair<String, Boolean> userAgentPair = DisplayUtil.getDefaultUserAgent(flap.context);
                // The boolean half of the pair only triggers a usage event; the agent string is
                // still used.
                if (userAgentPair.second) {
                    UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "defaultUserAgent_modified");
                }
                String userAgent = userAgentPair.first;
                // A null agent leaves the User-Agent header unset and logs a usage event instead.
                if (userAgent != null) {
                    requestBuilder.header("User-Agent", FLWebView.sanitizeUserAgent(userAgent));
                } else {
                    UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "defaultUserAgent_null");
                }

                response = Flap.execute(requestBuilder.build());

                attempt++;
                // retry only on 5XX
                if (response.code() >= 500 && response.code() < 600 && attempt <= 3) {
                    // The 5XX body is closed before sleeping, since that response is dropped in
                    // favour of the next attempt.
                    response.body().close();
                    try {
                        Flap.log.info("RETRY attempt %s after %s ms: %s", attempt, delayMillis, withoutQuery(url));
                        Thread.sleep(delayMillis);
                        // The delay doubles only after a completed sleep. If the sleep throws, the
                        // error is logged, the delay stays the same and the loop still retries.
                        delayMillis *= 2;
                    } catch (Throwable t) {
                        Log.main.warn("%-e", t);
                    }
                } else {
                    break;
                }
            }

            // Any status other than 200 ends here, including a 5XX left after the last retry. The
            // body is closed without being read.
            if (response.code() != 200) {
                response.body().close();
                onError("Unexpected response: " + response.message());
                return;
            }

            if (parseResponse) {
                // parse response
                FlintObject result = JsonUtils.fromJson(NetworkManager.instance.getResponseStream(response), FlintObject.class);
                // A null parse result becomes an onError, so onObjectResponse never gets null.
                if (result == null) {
                    onError("Unexpected null response from " + url);
                    return;
                }
                onObjectResponse(result);
            }
        } catch (NetworkManager.BaseException e) {
            // Network errors pass their own message; any other exception, including one from
            // onObjectResponse, is logged and reported with an "unexpected exception" prefix.
            onError(e.getMessage());
        } catch (Exception e) {
            Flap.log.error("%-E", e);
            onError("unexpected exception: " + e);
        }
    }

    // Query parameters may carry credentials, so they stay out of the log.
    private static String withoutQuery(String url) {
        int queryStart = url == null ? -1 : url.indexOf('?');
        return queryStart < 0 ? url : url.substring(0, queryStart);
    }
}
