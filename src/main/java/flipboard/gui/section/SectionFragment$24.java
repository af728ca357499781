/*
 * Filter that passes only flip events whose message is FLIPS_IDLE, relying on autoboxing to return
 * the Boolean.
 */
package flipboard.gui.section;

import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipUtil;
import rx.functions.Func1;

final class SectionFragment$24 implements Func1 {

    final SectionFragment fragment;

    SectionFragment$24(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final Object call(Object o) {
        return ((FlipEvent) o).message == FlipUtil.Message.FLIPS_IDLE;
    }
}
