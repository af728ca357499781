/*
 * Handles a flip event in four steps. Near the end of the loaded groups it asks for three more
 * pages. When ads are on, it records ad impressions and inserts ad pages. For previously loaded
 * sections, it marks the page just left as read.
 */
package flipboard.gui.section;

import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipTarget;
import flipboard.app.flipping.FlipUtil;
import flipboard.service.HintManager;
import rx.functions.Action1;

import java.util.ArrayList;

final class SectionFragment$15 implements Action1 {

    final SectionFragment fragment;
    final FlipTarget flipper;

    SectionFragment$15(SectionFragment sectionFragment, FlipTarget flipView) {
        this.fragment = sectionFragment;
        this.flipper = flipView;
    }

    @Override
    public final void call(Object o) {
        FlipEvent event = (FlipEvent) o;
        int currentIndex = this.fragment.currentIndex;
        int concurrentFlips = this.flipper.getRunningFlips();
        // Example: with 10 groups, flipping to page index 7 or later triggers more loading.
        if (this.fragment.flipView != null && event.pageIndex >= this.fragment.groups.size() - 3) {
            this.fragment.addPages(3, false, true);
        }
        if (this.fragment.adManager != null) {
            if (concurrentFlips <= 1) {
                this.fragment.updateAdImpressions(currentIndex);
            }
            this.fragment.insertAdPage(this.fragment.adManager);
        }
        if (this.fragment.wasPreviouslyLoaded) {
            // After a forward flip the page left is one before the current index; after any other
            // flip it is one after.
            int k = this.fragment.currentIndex + (event.direction == FlipUtil.Direction.NEXT ? -1 : 1);
            this.fragment.markPageRead(k, new ArrayList(this.fragment.groups));
        }
        HintManager.instance.logLocalAction("layoutViewFlips");
    }
}
