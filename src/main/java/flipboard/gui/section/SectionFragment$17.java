/*
 * Action run for each event that reports the fragment's current page index to the ad manager, and
 * does nothing when ads are off.
 */
package flipboard.gui.section;

import rx.functions.Action1;

final class SectionFragment$17 implements Action1 {
    final SectionFragment fragment;

    SectionFragment$17(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object X) {
        if (this.fragment.adManager != null) {
            int starboardPageIndex = this.fragment.currentIndex;
            this.fragment.adManager.onNavigationAction(starboardPageIndex);
        }
    }
}
