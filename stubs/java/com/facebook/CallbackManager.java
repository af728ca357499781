/*
 * Stand-in for the Facebook SDK (com.facebook; sign-in is a host service that cannot be reached here, so every login ends in an error):
 * routes activity results to the SDK's registered callbacks.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
