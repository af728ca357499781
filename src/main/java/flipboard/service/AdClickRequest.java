/*
 * Reports an ad click to Flint. configure records the click value, time and callback and enqueues
 * the request, and buildUrl turns them into a /click URL. The parsed FlintObject or the error
 * message from the base request is forwarded unchanged to the callback.
 */
package flipboard.service;

import flipboard.model.FlintObject;

/**
* Generate a Flap URL and issue an invocation against it.
 */
final class AdClickRequest extends FlapObjectRequest {
    final Flap flap;
    FlapCallback<FlintObject> callback;
    private long clickTimestamp;
    private String clickValue;

    AdClickRequest(Flap flap, User user) {
        super(flap, user, true);
        this.flap = flap;
    }

    /**
     * The fields are set before enqueue because buildUrl reads them once the request runs.
     */
    public final AdClickRequest configure(
            String clickValue,
            long clickTimestamp,
            FlapCallback<FlintObject> callback)
    {
        this.clickValue = clickValue;
        this.clickTimestamp = clickTimestamp;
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
        return flap.createFlintUrl("/click", user, "click_value", clickValue, "click_timestamp", clickTimestamp);
    }
}
