/*
 * Sends an ad metric to Flint. configure captures the metric value, its duration and timestamp
 * plus the callback, then enqueues the request. buildUrl turns these into a /metric URL, and
 * responses and errors arrive through onObjectResponse and onError, which forward them unchanged.
 */
package flipboard.service;

import flipboard.model.FlintObject;

/**
* Generate a Flap URL and issue an invocation against it.
 */
final class AdMetricRequest extends FlapObjectRequest {
    final Flap flap;
    FlapCallback<FlintObject> callback;
    private long metricDuration;
    private String metricValue;
    private long metricTimestamp;

    AdMetricRequest(Flap flap, User user) {
        super(flap, user, true);
        this.flap = flap;
    }

    public final AdMetricRequest configure(
            String metricValue,
            long metricDuration,
            long metricTimestamp,
            FlapCallback<FlintObject> callback)
    {
        this.metricValue = metricValue;
        this.metricDuration = metricDuration;
        this.metricTimestamp = metricTimestamp;
        this.callback = callback;
        enqueue();
        return this;
    }

    @Override
    protected final void onObjectResponse(FlintObject object) {
        this.callback.notifySuccess(object);
    }

    @Override
    protected final void onError(String message) {
        this.callback.notifyFailure(message);
    }

    @Override
    protected final String buildUrl() {
        // Duration and timestamp carry no condition flag, unlike the optional pairs in
        // AdQueryRequest, so a zero value is still passed to createFlintUrl.
        return flap.createFlintUrl("/metric",
                user,
                "metric_value", metricValue,
                "metric_duration", metricDuration,
                "metric_timestamp", metricTimestamp);
    }
}
