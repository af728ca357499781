/*
 * Stand-in for HockeySDK's CrashManagerListener (net.hockeyapp.android; crash reporting is a host
 * service that cannot be reached here): what the app adds to a crash report, and how it is told
 * what became of its reports.
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener {

    public String getUserID() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public boolean shouldAutoUploadCrashes() {
        return false;
    }

    public void onCrashesSent() {
    }

    public void onCrashesNotSent() {
    }
}
