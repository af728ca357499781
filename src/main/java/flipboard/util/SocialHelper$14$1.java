package flipboard.util;

import flipboard.app.R;

/**
 * Confirms a finished share with a check-icon toast and marks the item shared.
 */
final class SocialHelper$14$1 implements Runnable {
    final SocialHelper$14 $outer;
    final String $title;

    SocialHelper$14$1(SocialHelper$14 this_, String str) {
        this.$outer = this_;
        this.$title = str;
    }

    @Override
    public final void run() {
        this.$outer.$activity.getToast().showWithIcon(R.drawable.progress_check, this.$title);
        // The item is marked shared only when a title was available, because this runnable is
        // posted only then.
        this.$outer.$item.setShared();
    }
}
