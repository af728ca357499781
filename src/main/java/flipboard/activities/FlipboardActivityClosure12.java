/*
 * HockeyApp update listener whose onBuildExpired returns true; every other callback keeps the
 * UpdateManagerListener defaults.
 */
package flipboard.activities;

import net.hockeyapp.android.UpdateManagerListener;

final class FlipboardActivityClosure12 extends UpdateManagerListener {
    final FlipboardActivity activity;

    FlipboardActivityClosure12(FlipboardActivity data) {
        super();
        this.activity = data;
    }

    @Override
    public final boolean onBuildExpired() {
        return true;
    }
}
