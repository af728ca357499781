/*
 * Supplies PathRequest with a createWithSSO URL whose service is always facebook; serviceId and
 * from must be assigned by the caller beforehand.
 */
package flipboard.service;

public final class FacebookSsoRequest extends PathRequest {
    final Flap flap;
    String serviceId;
    String from;

    FacebookSsoRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final String buildUrl() {
        return flap.createUrl("/v1/flipboard/createWithSSO",
                user, "service", "facebook", "serviceId", serviceId, "from", from);
    }
}
