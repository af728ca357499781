/*
 * Stand-in for the Facebook SDK (com.facebook; sign-in is a host service that cannot be reached here, so every login ends in an error):
 * the SDK's settings; the SDK is never initialized here, so there is no application id.
 */
package com.facebook;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static String getApplicationId() {
        return null;
    }
}
