/*
 * Main-thread step after a successful share: it shows the past-tense share title with a check
 * icon, then marks the item as shared.
 */
package flipboard.util;

import flipboard.app.R;

final class SocialHelper$14$1 implements Runnable {
    final SocialHelper$14 callback;
    final String title;

    SocialHelper$14$1(SocialHelper$14 callback, String title) {
        this.callback = callback;
        this.title = title;
    }

    @Override
    public final void run() {
        this.callback.activity.getToast().showWithIcon(R.drawable.progress_check, this.title);
        this.callback.item.setShared();
    }
}
