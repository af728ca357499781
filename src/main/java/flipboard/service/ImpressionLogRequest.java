/*
 * Logs an ad impression through Flint. configure stores the value, event, time and callback,
 * enqueues the request and writes the event name to the ad log. buildUrl later encodes those
 * fields into a /impression URL, and the base class hands either the parsed FlintObject or an
 * error message back through the callback.
 */
package flipboard.service;

import flipboard.model.FlintObject;

/**
 * Generate a Flap URL and issue an invocation against it that will log an ad impression.
 */
final class ImpressionLogRequest extends FlapObjectRequest {
    final Flap flap;

    private long impressionTimestamp;

    private String impressionValue;

    private String impressionEvent;

    FlapCallback<FlintObject> callback;

    ImpressionLogRequest(Flap flap, User user) {
        super(flap, user, true);
        this.flap = flap;
    }

    public final ImpressionLogRequest configure(
            String impressionValue,
            String impressionEvent,
            long impressionTimestamp,
            FlapCallback<FlintObject> callback)
    {
        this.impressionValue = impressionValue;
        this.impressionEvent = impressionEvent;
        this.impressionTimestamp = impressionTimestamp;
        this.callback = callback;
        enqueue();
        // Logged after enqueue, so the entry marks that the impression was queued, not that it was
        // delivered.
        FLAdManager.log.info("impression: %s", impressionEvent);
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
        return flap.createFlintUrl("/impression",
                user,
                "impression_value", impressionValue,
                "impression_event", impressionEvent,
                "impression_timestamp", impressionTimestamp);
    }
}
