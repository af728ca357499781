/*
 * Runnable that loads the items on both sides of the current one, first the next and then the
 * previous, through loadAdjacentItem.
 */
package flipboard.activities;

import flipboard.app.flipping.FlipUtil;

final class DetailActivityClosure13 implements Runnable {
    final DetailActivity activity;

    DetailActivityClosure13(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.loadAdjacentItem(FlipUtil.Direction.NEXT);
        this.activity.loadAdjacentItem(FlipUtil.Direction.PREVIOUS);
    }
}
