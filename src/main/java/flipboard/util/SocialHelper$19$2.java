package flipboard.util;

import flipboard.app.R;
import flipboard.toolbox.Format;

/**
 * Shows the read-later failure toast with the service name filled into the localized format.
 */
final class SocialHelper$19$2 implements Runnable {
    final SocialHelper$19 $outer;

    SocialHelper$19$2(SocialHelper$19 this_) {
        this.$outer = this_;
    }

    @Override
    public final void run() {
        String format = Format.format(this.$outer.$activity.getString(R.string.read_later_error_title_format), this.$outer.$serviceName);
        this.$outer.$activity.getToast().showWithIcon(0, format);
    }
}
