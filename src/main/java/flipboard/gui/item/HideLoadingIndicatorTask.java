/*
 * Fades out a loading indicator when the detail view allows animation, then posts HideViewRunnable
 * to hide the view once the fade's duration has passed.
 */
package flipboard.gui.item;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class HideLoadingIndicatorTask implements Runnable {

    final RssDetailView rssDetail;
    final View indicator;

    HideLoadingIndicatorTask(RssDetailView rssDetail, View indicator) {
        this.rssDetail = rssDetail;
        this.indicator = indicator;
    }

    @Override
    public final void run() {
        // Stays 0 when animation is off, so the view is hidden at once; otherwise the delay equals
        // the fade, e.g. a 300 ms animation hides it 300 ms later.
        int fadeOutDuration = 0;
        if (rssDetail.shouldAnimate()) {
            Animation fadeOutAnimation = AnimationUtils
                    .loadAnimation(rssDetail.activity, android.R.anim.fade_out);
            indicator.startAnimation(fadeOutAnimation);
            fadeOutDuration = (int) fadeOutAnimation.getDuration();
        }
        rssDetail.manager.postDelayedToMain((long) fadeOutDuration, new HideViewRunnable(this));
    }
}
