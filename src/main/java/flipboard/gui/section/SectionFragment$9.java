package flipboard.gui.section;

import android.view.View;

import flipboard.app.flipping.FlipTarget;

final class SectionFragment$9 implements View.OnClickListener {
    final SectionFragment fragment;

    SectionFragment$9(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Flips back to the first page, then moves the scrubber on the renderer's queue so it runs after
        // the flip starts.
        SectionFragment sectionFragment = this.fragment;
        FlipTarget flipTarget = sectionFragment.flipView;
        if (flipTarget != null) {
            flipTarget.flipToFirstPage();
            SectionScrubber sectionScrubber = sectionFragment.scrubber;
            if (sectionScrubber != null) {
                flipTarget.getRenderer().runOnRenderThread(new SectionFragment$38(sectionFragment, sectionScrubber));
            }
        }
    }
}
