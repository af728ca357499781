/*
 * Flip container for a section, with pull-to-refresh turned on and flipping turned off. A pull
 * refresh goes to the owning SectionFragment in tab layout, and otherwise to the SectionActivity's
 * current section fragment. Every layout pass reports the new size to FlipboardManager.
 */
package flipboard.gui.section;

import android.content.Context;

import flipboard.activities.SectionActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlipTarget;
import flipboard.service.FlipboardManager;

public final class SectionFlipper extends FlipTarget {
    SectionFragment fragment;

    public SectionFlipper(Context context, SectionFragment sectionFragment) {
        super(context, FlipboardApplication.instance.createPullRefreshConfig());
        this.fragment = sectionFragment;
        this.shouldHaveFlipToRefresh = true;
    }

    @Override // flipboard.app.flipping.FlipTarget
    public final boolean isFlippingEnabled() {
        return false;
    }

    @Override // flipboard.app.flipping.FlipTarget
    public final void onRefreshPrevious() {
        super.onRefreshPrevious();
        if (FlipboardManager.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TAB) {
            this.fragment.refreshSection();
            return;
        }
        // Outside tab style the context must be a SectionActivity, and if its current fragment is
        // not a SectionFragment, nothing is refreshed.
        SectionActivity sectionActivity = (SectionActivity) getContext();
        if (sectionActivity.getSectionFragment() instanceof SectionFragment) {
            ((SectionFragment) sectionActivity.getSectionFragment()).refreshSection();
        }
    }

    @Override // flipboard.app.flipping.FlipTarget
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width and height are taken from the layout bounds. For example, left 0, right 1080, top
        // 0 and bottom 1920 give a size of 1080 by 1920.
        FlipboardManager.instance.updateScreenSize(right - left, bottom - top, getContext());
    }
}
