/*
 * Takes pairs of a group and a page generator, hides the loading placeholder and adds each group
 * to the flip view with an empty page slot. Groups go at the front when animating and at the end
 * otherwise. Unless a refresh is needed, it then updates the scrubber and restores the initial
 * page.
 */
package flipboard.gui.section;

import android.util.Pair;

import flipboard.app.flipping.ChildGenerator;
import flipboard.app.flipping.FlipTarget;
import rx.functions.Action1;

import java.util.List;

final class SectionFragment$32 implements Action1 {
    final boolean animate;
    /**
     * counter persists across calls, so a second animated batch is inserted after the first rather
     * than at position 0 again.
     */
    int counter;

    final SectionFragment fragment;

    SectionFragment$32(SectionFragment fragment, boolean animate) {
        this.fragment = fragment;
        this.animate = animate;
        this.counter = 0;
    }

    @Override
    public final void call(Object result) {
        List<Pair<Group, ChildGenerator>> pairs = (List) result;
        this.fragment.hideLoadingPlaceholder();
        FlipTarget flipView = this.fragment.flipView;
        for (Pair<Group, ChildGenerator> pair : pairs) {
            Group cluster = (Group) pair.first;
            if (flipView != null) {
                if (this.animate) {
                    this.fragment.addGroupAt(this.counter, cluster);
                    flipView.addPage(this.counter, null, (ChildGenerator) pair.second);
                } else {
                    this.fragment.addGroup(cluster);
                    flipView.addPage(-1, null, (ChildGenerator) pair.second);
                }
                this.counter++;
                // Keeps the same page current while inserting in front of it. Example: with
                // current 2, inserting at 0, 1 and 2 shifts it each time, ending at 5. The field
                // is written directly, not through setCurrentIndex.
                if (this.animate && this.counter - 1 <= this.fragment.currentIndex) {
                    this.fragment.currentIndex = this.fragment.currentIndex + 1;
                }
            }
        }
        if (!this.fragment.needsRefresh) {
            SectionFragment.updateScrubber(this.fragment);
            // initialPageIndex is applied only when it falls inside the loaded groups.
            if (this.fragment.initialPageIndex >= 0 && this.fragment.initialPageIndex < this.fragment.groups.size()) {
                this.fragment.setCurrentIndex(this.fragment.initialPageIndex);
                if (flipView != null) {
                    flipView.setCurrentViewIndex(this.fragment.initialPageIndex);
                }
            }
        }
    }
}
