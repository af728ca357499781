/*
 * Feeds the section's current item list to processNewItems, passing the fresh flag it was built
 * with. A null list leaves the fragment unchanged.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.List;

final class SectionFragment$62 implements Runnable {
    final boolean fresh;
    final SectionFragment fragment;

    SectionFragment$62(SectionFragment sectionFragment, boolean fresh) {
        this.fragment = sectionFragment;
        this.fresh = fresh;
    }

    @Override
    public final void run() {
        List<FeedItem> list = this.fragment.section.items;
        if (list != null) {
            this.fragment.processNewItems(list, this.fresh);
        }
    }
}
