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
        // Resets the flip view, then moves the scrubber on the renderer's queue so it runs after
        // the reset.
        SectionFragment sectionFragment = this.fragment;
        FlipTarget flipTarget = sectionFragment.flipView;
        if (flipTarget != null) {
            flipTarget.reset();
            SectionScrubber sectionScrubber = sectionFragment.scrubber;
            if (sectionScrubber != null) {
                flipTarget.getRenderer().post(new SectionFragment$38(sectionFragment, sectionScrubber));
            }
        }
    }
}
