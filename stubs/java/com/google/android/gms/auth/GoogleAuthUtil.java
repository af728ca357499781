/*
 * Stand-in for Google Play services sign-in (com.google.android.gms; a host service that is not present here, so it reports SERVICE_MISSING and never signs in):
 * tokens: none can be had, as Play services are missing.
 */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        throw new GooglePlayServicesAvailabilityException(ConnectionResult.SERVICE_MISSING, "Google Play services are not available");
    }

    public static void clearToken(Context context, String token) throws IOException, GoogleAuthException {
    }
}
