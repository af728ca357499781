/*
 * Subscriber for the share pipeline. When the stream fails it shows a failure toast with
 * share_error_title on the listener's activity; other events keep the inherited handling.
 */
package flipboard.util;

import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.toolbox.rx.SimpleSubscriber;

final class ShareErrorSubscriber extends SimpleSubscriber<Object> {
    final ShareTargetListener listener;

    ShareErrorSubscriber(ShareTargetListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onError(Throwable th) {
        ProgressToast.showFailure(listener.activity, listener.activity.getString(R.string.share_error_title));
    }
}
