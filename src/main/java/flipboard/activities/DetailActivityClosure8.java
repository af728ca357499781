package flipboard.activities;

import flipboard.app.flipping.FlipUtil;

final class DetailActivityClosure8 implements Runnable {
    final DetailActivity activity;
    final FlipUtil.Direction direction;

    DetailActivityClosure8(DetailActivity detailActivity, FlipUtil.Direction direction) {
        this.activity = detailActivity;
        this.direction = direction;
    }

    @Override
    public final void run() {
        this.activity.loadAdjacentItem(this.direction);
    }
}
