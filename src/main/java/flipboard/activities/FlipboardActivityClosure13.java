/*
 * One-shot bottom-sheet listener: when the sheet reaches HIDDEN, it puts the given drawable back
 * as the content container's background and then unregisters itself.
 */
package flipboard.activities;

import android.graphics.drawable.Drawable;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetStateChangeListener;

final class FlipboardActivityClosure13 implements OnSheetStateChangeListener {
    final FlipboardActivity activity;
    final Drawable background;

    FlipboardActivityClosure13(FlipboardActivity activity, Drawable background) {
        this.activity = activity;
        this.background = background;
    }

    @Override
    public final void onSheetStateChanged(BottomSheetLayout.State state) {
        if (BottomSheetLayout.State.HIDDEN == state) {
            activity.getContentContainer().setBackgroundDrawable(background);
            // Removing itself here makes the restore run only once; later state changes of the
            // sheet no longer reach this listener.
            activity.bottomSheet.removeOnSheetStateChangeListener(this);
        }
    }
}
