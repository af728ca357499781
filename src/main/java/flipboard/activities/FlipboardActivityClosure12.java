package flipboard.activities;

import net.hockeyapp.android.n;

final class FlipboardActivityClosure12 extends n {
    final FlipboardActivity activity;

    FlipboardActivityClosure12(FlipboardActivity data) {
        super();
        this.activity = data;
    }

    @Override
    public final boolean a() {
        return true;
    }
}
