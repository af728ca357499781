/*
 * Stand-in for Google Play services sign-in (com.google.android.gms; a host service that is not present here, so it reports SERVICE_MISSING and never signs in):
 * a token could not be had.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
