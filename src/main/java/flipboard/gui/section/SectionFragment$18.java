/*
 * Updates the fragment's current index from a flip event and moves the scrubber to it. The
 * scrubber hides on special pages and shows on any other page, so it comes back once a normal page
 * is current.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipTarget;
import rx.functions.Action1;

final class SectionFragment$18 implements Action1 {

    final FlipTarget flipper;

    final SectionFragment fragment;

    SectionFragment$18(SectionFragment fragment, FlipTarget flipView) {
        this.fragment = fragment;
        this.flipper = flipView;
    }

    @Override
    public final void call(Object event) {
        FlipEvent evt = (FlipEvent) event;
        // setCurrentIndex runs first because both scrubber steps read currentIndex back from the
        // fragment.
        this.fragment.setCurrentIndex(evt.pageIndex);
        if (this.fragment.scrubber != null) {
            this.fragment.scrubber.setPosition(this.fragment.currentIndex);
        }
        if (this.fragment.scrubber != null) {
            if (this.flipper.getViewAt(this.fragment.currentIndex) instanceof SpecialPage) {
                this.fragment.scrubber.setVisibility(View.INVISIBLE);
            } else {
                evt.view.getChild();
                this.fragment.scrubber.setVisibility(View.VISIBLE);
            }
        }
    }
}
