package flipboard.activities;

import flipboard.toolbox.Observer;

final class FlipboardActivityClosure17 implements Observer {
    final FlipboardActivity activity;

    FlipboardActivityClosure17(FlipboardActivity activityTwenty) {
        this.activity = activityTwenty;
    }

    @Override
    public final void update(Object obj, Object obj2, Object obj3) {
        if (((Boolean) obj2).booleanValue()) {
            this.activity.handleNetworkReconnect();
        }
    }
}
