package flipboard.activities;

import net.hockeyapp.android.UpdateManagerListener;

final class FlipboardActivityClosure12 extends UpdateManagerListener {
    final FlipboardActivity activity;

    FlipboardActivityClosure12(FlipboardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onBuildExpired() {
        return true;
    }
}
