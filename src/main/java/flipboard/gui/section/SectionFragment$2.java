/*
 * Runnable that merges the fragment's held new items, if any, with the section's pending groups,
 * in that order, and passes the combined list to processNewItems.
 */
package flipboard.gui.section;

import java.util.ArrayList;
import java.util.List;

final class SectionFragment$2 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$2(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        // A fresh list keeps the fragment's own newItems list unchanged by the merge.
        List<Group> newItemsGroups = new ArrayList();
        if (this.fragment.newItems != null) {
            newItemsGroups.addAll(this.fragment.newItems);
        }
        newItemsGroups.addAll(this.fragment.section.getPendingGroups());
        this.fragment.processNewItems(newItemsGroups, true);
    }
}
