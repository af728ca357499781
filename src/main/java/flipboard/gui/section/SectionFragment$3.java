/*
 * Runnable that rebinds the drop arrow on each built page, then clears sidebarGroups and refills
 * it from the section's sidebar stream. Nothing happens while the flip view is null.
 */
package flipboard.gui.section;

import flipboard.app.flipping.FlipChildView;

final class SectionFragment$3 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$3(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (this.fragment.flipView != null) {
            for (FlipChildView child : this.fragment.flipView.getFlippableViews()) {
                // Pages not yet built have a null child and are skipped.
                SectionPageView view = (SectionPageView) child.getChild();
                if (view != null) {
                    view.bindDropArrow();
                }
            }
            this.fragment.sidebarGroups.clear();
            this.fragment.section.observeSidebar().map(new SectionFragment$3$1(this)).observeOn(rx.schedulers.Schedulers.computation()).subscribe();
        }
    }
}
