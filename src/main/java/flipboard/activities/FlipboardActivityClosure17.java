/*
 * Network observer: when the NetworkManager reports the connection usable, it calls
 * handleNetworkReconnect on the activity. The wifi flag is ignored, and an unusable notice does
 * nothing.
 */
package flipboard.activities;

import flipboard.io.NetworkManager;
import flipboard.toolbox.Observer;

final class FlipboardActivityClosure17 implements Observer<NetworkManager, Boolean, Boolean> {
    final FlipboardActivity activity;

    FlipboardActivityClosure17(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNotify(NetworkManager networkManager, Boolean usable, Boolean wifi) {
        // Unboxing throws NullPointerException if usable is null.
        if (usable.booleanValue()) {
            this.activity.handleNetworkReconnect();
        }
    }
}
