/*
 * Subscriber that reacts to the first emitted item. It finds the container's child tagged "fake",
 * passes it to handleFakeView, and then unsubscribes.
 */
package flipboard.app.flipping;

import android.view.View;
import flipboard.toolbox.rx.SimpleSubscriber;

final class FakeViewNextSubscriber extends SimpleSubscriber {
    final FlipTarget container;

    FakeViewNextSubscriber(FlipTarget container) {
        this.container = container;
    }

    @Override
    public final void onNext(Object obj) {
        View view = container.findViewWithTag("fake");
        container.handleFakeView(view);
        // Unsubscribing here means any later emissions are ignored.
        unsubscribe();
    }
}
