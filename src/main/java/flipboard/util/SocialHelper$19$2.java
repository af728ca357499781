/*
 * Main-thread step after saving to a read-later service fails: it shows a toast from the error
 * format string filled with the service name, and sends no usage event.
 */
package flipboard.util;

import flipboard.app.R;
import flipboard.toolbox.Format;

final class SocialHelper$19$2 implements Runnable {
    final SocialHelper$19 callback;

    SocialHelper$19$2(SocialHelper$19 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        String message = Format.format(this.callback.activity.getString(R.string.read_later_error_title_format), this.callback.serviceName);
        this.callback.activity.getToast().showWithIcon(0, message);
    }
}
