/*
 * Final subscriber of the compose request in FlipItemSheet. It overrides only onError, which shows
 * a failure toast through the application context with the offline or the generic message,
 * depending on network state.
 */
package flipboard.gui;

import android.content.Context;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.toolbox.rx.SimpleSubscriber;

final class FlipErrorSubscriber extends SimpleSubscriber<String> {

    FlipErrorSubscriber() {
    }

    @Override
    public final void onError(Throwable error) {
        Context instance = FlipboardApplication.instance;
        new ProgressToast(instance).showWithIcon(R.drawable.progress_fail, !NetworkManager.instance.isOnline() ? instance.getString(R.string.flip_error_offline) : instance.getString(R.string.flip_error_generic));
    }
}
