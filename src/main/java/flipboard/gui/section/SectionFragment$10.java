/*
 * Click handler that jumps the flip view to its last page and, when a scrubber exists, moves the
 * scrubber to that page on the render thread.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.app.flipping.FlipTarget;

final class SectionFragment$10 implements View.OnClickListener {

    final SectionFragment fragment;

    SectionFragment$10(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void onClick(View v) {
        FlipTarget flipView = fragment.flipView;
        if (flipView != null) {
            // flipToLastPage returns the index it lands on, and the scrubber update needs that
            // index.
            int index = flipView.flipToLastPage();
            SectionScrubber scrubber = fragment.scrubber;
            if (scrubber != null) {
                flipView.getRenderer().runOnRenderThread(new SectionFragment$39(fragment, scrubber, index));
            }
        }
    }
}
