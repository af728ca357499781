/*
 * Stand-in for HockeySDK's UpdateManagerListener (net.hockeyapp.android; the update service is a
 * host service that cannot be reached here, so no build is ever reported expired or outdated).
 */
package net.hockeyapp.android;

public abstract class UpdateManagerListener {

    /** Called when the build has expired; true lets the SDK show its expiry screen. */
    public boolean onBuildExpired() {
        return true;
    }
}
