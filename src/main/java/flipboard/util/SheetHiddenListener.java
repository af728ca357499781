/*
 * Waits for the bottom sheet to reach the HIDDEN state, then restores the content container's
 * original background and unregisters itself. Other states are ignored, so the listener stays
 * attached until the sheet is hidden.
 */
package flipboard.util;

import android.graphics.drawable.Drawable;

import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.activities.FlipboardActivity;

final class SheetHiddenListener implements com.flipboard.bottomsheet.OnSheetStateChangeListener {
    final FlipboardActivity activity;
    final Drawable originalBackground;

    SheetHiddenListener(FlipboardActivity flipboardActivity, Drawable drawable) {
        this.activity = flipboardActivity;
        this.originalBackground = drawable;
    }

    @Override
    public final void onSheetStateChanged(BottomSheetLayout.State state) {
        if (state == BottomSheetLayout.State.HIDDEN) {
            this.activity.getContentContainer().setBackgroundDrawable(this.originalBackground);
            // Removing itself here keeps later hide events from setting the background again.
            this.activity.bottomSheet.removeOnSheetStateChangeListener(this);
        }
    }
}
