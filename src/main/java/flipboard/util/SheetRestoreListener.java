package flipboard.util;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.activities.FlipboardActivity;

/**
 * Gives the flipped item's view its own background back once the flip sheet is dismissed, and then
 * removes itself as a listener.
 */
final class SheetRestoreListener implements com.flipboard.bottomsheet.OnSheetDismissedListener {
    final FlipboardActivity activity;
    final View itemView;
    final Drawable originalBackground;

    SheetRestoreListener(FlipboardActivity flipboardActivity, View view, Drawable drawable) {
        this.activity = flipboardActivity;
        this.itemView = view;
        this.originalBackground = drawable;
    }

    @Override
    public final void onDismissed(BottomSheetLayout bottomSheetLayout) {
        // Without an item view there is nothing to restore.
        if (this.itemView != null) {
            this.itemView.setBackgroundDrawable(this.originalBackground);
        }
        bottomSheetLayout.removeOnSheetDismissedListener(this);
    }
}
