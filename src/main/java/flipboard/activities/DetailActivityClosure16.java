/*
 * Predicate on flip events that is true only for FLIPS_IDLE messages, so a stream can react once
 * flipping has settled rather than at every step.
 */
package flipboard.activities;

import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipUtil;
import rx.functions.Func1;

final class DetailActivityClosure16 implements Func1 {
    final DetailActivity activity;

    DetailActivityClosure16(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call(Object object) {
        return Boolean.valueOf(((FlipEvent) object).message == FlipUtil.Message.FLIPS_IDLE);
    }
}
