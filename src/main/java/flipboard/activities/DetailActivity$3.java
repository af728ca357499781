package flipboard.activities;

import flipboard.app.flipping.FlipEvent;
import flipboard.toolbox.rx.SimpleSubscriber2;

final class DetailActivity$3 extends SimpleSubscriber2<FlipEvent> {
    final DetailActivity activity;

    DetailActivity$3(DetailActivity detailActivity) {
        this.activity = detailActivity;
    }

    @Override
    public final void onError(Throwable throwable) {
    }
}
