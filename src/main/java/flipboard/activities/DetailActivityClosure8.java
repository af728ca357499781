/*
 * Runnable that loads the item next to the current one in the direction captured at construction,
 * so loading one side can run as a task of its own.
 */
package flipboard.activities;

import flipboard.app.flipping.FlipUtil;

final class DetailActivityClosure8 implements Runnable {
    final DetailActivity activity;
    final FlipUtil.Direction direction;

    DetailActivityClosure8(DetailActivity activity, FlipUtil.Direction direction) {
        this.activity = activity;
        this.direction = direction;
    }

    @Override
    public final void run() {
        this.activity.loadAdjacentItem(this.direction);
    }
}
