/*
 * Action that hands a batch of prebuilt pages and their groups to the flip view. It then clamps
 * and applies the current index and refreshes the scrubber and the page tracker. Pages and groups
 * are paired by position, so the groups list must be at least as long as the pages list.
 */
package flipboard.gui.section;

import flipboard.app.flipping.ChildGenerator;
import rx.functions.Action1;

import java.util.List;

final class SectionFragment$14 implements Action1 {

    final SectionFragment fragment;
    final List pages;
    final List groups;

    SectionFragment$14(SectionFragment sectionFragment, List list, List list2) {
        this.fragment = sectionFragment;
        this.pages = list;
        this.groups = list2;
    }

    @Override
    public void call(Object ignored) {
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 < this.pages.size()) {
                SectionPageView flipPage = (SectionPageView) this.pages.get(i2);
                final Group group = (Group) this.groups.get(i2);
                ChildGenerator generator = new SectionFragment$14$1(this, group);
                // A null entry is still added, together with a generator that can build the page
                // for that group.
                if (flipPage != null) {
                    flipPage.setIsOpenedFromThirdParty(this.fragment.launchedExternally);
                    flipPage.configureHeader(this.fragment.clickListener);
                    flipPage.applyItems();
                }
                this.fragment.flipView.addPage(i2, flipPage, generator);
                i = i2 + 1;
            } else {
                // Clamp example: a currentIndex of 7 with 5 groups becomes 4; with no groups it
                // becomes -1.
                this.fragment.setCurrentIndex(Math.min(this.fragment.currentIndex, this.fragment.groups.size() - 1));
                this.fragment.flipView.setCurrentViewIndex(this.fragment.currentIndex);
                this.fragment.setScrubberPages(this.fragment.groups.size());
                this.fragment.setScrubberPosition(this.fragment.currentIndex);
                this.fragment.section.getPageTracker().update();
                return;
            }
        }
    }
}
