/*
 * Stand-in for Google Play services sign-in (com.google.android.gms; a host service that is not present here, so it reports SERVICE_MISSING and never signs in):
 * a token could be had once the user acts on the intent.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
