/*
 * Lazy page builder for one group. When asked for a child, it creates the group's page through
 * SectionViewAdapter and sets it up the same way eagerly built pages are set up.
 */
package flipboard.gui.section;

import flipboard.app.flipping.ChildGenerator;
import flipboard.app.flipping.FlipPage;

final class SectionFragment$14$1 implements ChildGenerator {

    final Group group;
    final SectionFragment$14 parent;

    SectionFragment$14$1(SectionFragment$14 parent, Group group) {
        this.parent = parent;
        this.group = group;
    }

    @Override
    public final FlipPage createChild() {
        SectionPageView result = SectionViewAdapter.createPageForGroup(SectionFragment.getHostActivity(parent.fragment), parent.fragment.section, group, parent.fragment.itemDisplayedCounter, parent.fragment, parent.fragment, parent.fragment.navFrom);
        // Only the fragment's first group gets topic or profile mode, and topic wins when a
        // section reports both. The check compares identity, so an equal but distinct group object
        // does not count.
        if (group == parent.fragment.groups.get(0)) {
            if (parent.fragment.section.isTopic()) {
                result.setTopicMode();
            } else if (parent.fragment.section.isProfile()) {
                result.setProfileMode();
            }
        }
        result.setIsOpenedFromThirdParty(parent.fragment.launchedExternally);
        result.configureHeader(parent.fragment.clickListener);
        result.applyItems();
        result.setScrubber(parent.fragment.scrubber);
        return result;
    }
}
