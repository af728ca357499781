/*
 * When the flip view is not flipping, this marks the current page read only if it is the last
 * loaded group; otherwise it only logs. A copy of groups is passed, so later adds to the
 * fragment's list do not change what gets marked.
 */
package flipboard.gui.section;

import flipboard.app.flipping.FlipTarget;
import flipboard.util.Log;
import rx.functions.Action1;

import java.util.ArrayList;

final class SectionFragment$20 implements Action1 {
    final SectionFragment fragment;
    final FlipTarget flipper;

    SectionFragment$20(SectionFragment fragment, FlipTarget flipView) {
        this.fragment = fragment;
        this.flipper = flipView;
    }

    @Override
    public final void call(Object X) {
        if (!this.flipper.isFlipping()) {
            final int currentPage = this.flipper.getCurrentViewIndex();
            if (currentPage == this.fragment.groups.size() - 1) {
                this.fragment.markPageRead(currentPage, new ArrayList(this.fragment.groups));
            } else {
                Log.main.info("no marking as read, you fast little flipper you!");
            }
        }
    }
}
