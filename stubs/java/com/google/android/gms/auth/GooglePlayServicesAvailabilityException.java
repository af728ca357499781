/*
 * Stand-in for Google Play services sign-in (com.google.android.gms; a host service that is not present here, so it reports SERVICE_MISSING and never signs in):
 * a token could not be had because Play services are not usable.
 */
package com.google.android.gms.auth;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message) {
        super(message, null);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
