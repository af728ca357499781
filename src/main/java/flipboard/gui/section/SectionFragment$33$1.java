/*
 * Lazy page builder that creates the page for one group using the activity captured by its parent.
 * It puts the first group's page in topic or profile mode, then wires the scrubber, third-party
 * flag, header click listener and items.
 */
package flipboard.gui.section;

import flipboard.app.flipping.ChildGenerator;
import flipboard.app.flipping.FlipPage;

final class SectionFragment$33$1 implements ChildGenerator {

    final Group group;
    final SectionFragment$33 parent;

    SectionFragment$33$1(SectionFragment$33 parent, Group group) {
        this.parent = parent;
        this.group = group;
    }

    @Override
    public final FlipPage createChild() {
        SectionPageView page = SectionViewAdapter.createPageForGroup(this.parent.activity, this.parent.fragment.section, this.group, this.parent.fragment.itemDisplayedCounter, this.parent.fragment, this.parent.fragment, this.parent.fragment.navFrom);
        // The identity check runs against the fragment's first group at the time the page is
        // built, not when the generator was created.
        if (this.group == this.parent.fragment.groups.get(0)) {
            if (this.parent.fragment.section.isTopic()) {
                page.setTopicMode();
            } else if (this.parent.fragment.section.isProfile()) {
                page.setProfileMode();
            }
        }
        page.setScrubber(this.parent.fragment.scrubber);
        page.setIsOpenedFromThirdParty(this.parent.fragment.launchedExternally);
        page.configureHeader(this.parent.fragment.clickListener);
        page.applyItems();
        return page;
    }
}
