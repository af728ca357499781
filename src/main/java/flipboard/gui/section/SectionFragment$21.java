/*
 * Filter that passes events only for previously loaded sections whose flip view now shows the last
 * loaded group. For example, with 4 groups the current index must be 3.
 */
package flipboard.gui.section;

import flipboard.app.flipping.FlipTarget;
import rx.functions.Func1;

final class SectionFragment$21 implements Func1 {
    final SectionFragment fragment;
    final FlipTarget flipper;

    SectionFragment$21(SectionFragment fragment, FlipTarget flipView) {
        this.fragment = fragment;
        this.flipper = flipView;
    }

    @Override
    public final Object call(Object event) {
        return Boolean.valueOf(this.fragment.wasPreviouslyLoaded && this.flipper.getCurrentViewIndex() == this.fragment.groups.size() - 1);
    }
}
