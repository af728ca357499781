/*
 * Filter that passes only flip events whose message is FLIP_WILL_COMPLETE, returning the result
 * boxed as a Boolean as the Rx Func1 contract needs.
 */
package flipboard.gui.section;

import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipUtil;
import rx.functions.Func1;

final class SectionFragment$19 implements Func1 {
    final SectionFragment fragment;

    SectionFragment$19(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object call(Object event) {
        return Boolean.valueOf(((FlipEvent) event).message == FlipUtil.Message.FLIP_WILL_COMPLETE);
    }
}
