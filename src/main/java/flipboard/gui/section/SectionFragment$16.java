package flipboard.gui.section;

import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipUtil;
import rx.functions.Func1;

/**
 * Filter that passes only flip events whose message is FLIP_FINISHED, returning the result boxed
 * as a Boolean as the Rx Func1 contract needs.
 */
final class SectionFragment$16 implements Func1 {
    final SectionFragment fragment;

    SectionFragment$16(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final Object call(Object event) {
        return Boolean.valueOf(((FlipEvent) event).message == FlipUtil.Message.FLIP_FINISHED);
    }
}
