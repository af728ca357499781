/*
 * After a flip event it discards old pages, prefetches items for the new page index and shows tab
 * hints. When the event carries a view with a child, it also applies view tags to that page.
 */
package flipboard.gui.section;

import flipboard.app.flipping.FlipEvent;
import flipboard.service.HintManager;
import rx.functions.Action1;

final class SectionFragment$22 implements Action1 {
    final SectionFragment fragment;

    SectionFragment$22(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object event) {
        FlipEvent fe = (FlipEvent) event;
        this.fragment.nukeOldPages();
        SectionFragment.prefetchItems(fe.pageIndex, this.fragment.groups);
        HintManager.instance.showTabHints();
        SectionPageView page = fe.view != null ? (SectionPageView) fe.view.getChild() : null;
        if (page != null) {
            page.applyViewTags();
        }
    }
}
