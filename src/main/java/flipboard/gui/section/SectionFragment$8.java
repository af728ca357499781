/*
 * Touch listener that cancels a pending flip and reports the pager idle. It never consumes the
 * event, so the touch still reaches the view's normal handling.
 */
package flipboard.gui.section;

import android.view.MotionEvent;
import android.view.View;

final class SectionFragment$8 implements View.OnTouchListener {
    final SectionFragment fragment;

    SectionFragment$8(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.fragment.pendingFlip != null) {
            this.fragment.pendingFlip.cancel();
            this.fragment.onFlipIdle();
            return false;
        }
        return false;
    }
}
