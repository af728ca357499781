/*
 * Gives HockeyApp's crash manager a user id and a description of the app version, system, screen,
 * crash info and current user. It also uploads found crashes without asking and logs whether they
 * were sent.
 */
package flipboard.service;

import flipboard.app.FlipboardApplication;
import flipboard.model.CrashInfo;
import flipboard.toolbox.Format;
import flipboard.util.Log;

import net.hockeyapp.android.CrashManagerListener;

public class HockeyCrashListener extends CrashManagerListener {
    @Override
    public final String getUserID() {
        return CrashInfo.getUserIdForCrash();
    }

    @Override
    public String getDescription() {
        FlipboardApplication app = FlipboardApplication.instance;
        String newLine = System.getProperty("line.separator");

        // Fields are separated by the platform line separator from the system property; subclass
        // text follows a blank line at the end.
        return Format.format("flap ver: %s%sbuild ver: %s%ssystem: %s%sscreen: %s%sinfo: %s%suser: %s\n\n%s",
                FlipboardApplication.getAppVersion(), newLine,
                FlipboardApplication.getAppVersion(), newLine,
                app.getSystemInfo(), newLine,
                app.getScreenInfo(), newLine,
                FlipboardManager.instance.crashInfo.toString(), newLine,
                FlipboardManager.instance.currentUser.toDebugString(), getAdditionalInfo());
    }

    /**
     * Hook for subclasses; whatever it returns is appended at the end of getDescription.
     */
    public String getAdditionalInfo() {
        return "";
    }

    @Override
    public final boolean shouldAutoUploadCrashes() {
        // Returning true lets crashes upload automatically; the warning is logged each time
        // crashes are found.
        Log.main.warn("hockeyapp, crashes found");
        return true;
    }

    @Override
    public final void onCrashesSent() {
        Log.main.warn("hockeyapp, crashes sent");
    }

    @Override
    public final void onCrashesNotSent() {
        Log.main.warn("hockeyapp, crashes not sent");
    }
}
