/*
 * Subscriber that starts the flip-completion stream built in DetailActivity$19$1; errors on that
 * stream are ignored.
 */
package flipboard.activities;

import flipboard.app.flipping.FlipEvent;
import flipboard.toolbox.rx.SimpleSubscriber;

final class DetailActivity$3 extends SimpleSubscriber<FlipEvent> {
    final DetailActivity activity;

    DetailActivity$3(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(Throwable throwable) {
    }
}
