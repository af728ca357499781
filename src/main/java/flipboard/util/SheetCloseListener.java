/*
 * Undoes the sheet's visual changes once the bottom sheet is dismissed. It shows the content
 * view's siblings again and resets each faded view's layer type and alpha. It then clears the
 * layout background to transparent and unregisters itself, so the cleanup runs once for each
 * registration.
 */
package flipboard.util;

import android.graphics.Color;
import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.toolbox.DisplayUtil;

import java.util.List;

final class SheetCloseListener implements com.flipboard.bottomsheet.OnSheetDismissedListener {
    final FlipboardActivity activity;
    final View contentView;
    final List views;

    SheetCloseListener(FlipboardActivity flipboardActivity, View view, List list) {
        this.activity = flipboardActivity;
        this.contentView = view;
        this.views = list;
    }

    @Override
    public final void onDismissed(BottomSheetLayout bottomSheetLayout) {
        // Shows the siblings hidden for the sheet again, unless the item was the container itself.
        if (this.activity.getContentContainer() != this.contentView) {
            DisplayUtil.setSiblingsVisibility(this.contentView, this.activity.getContentContainer(), true);
        }
        for (View view : (List<View>) this.views) {
            // The layer type is reset together with alpha 1, so the views are drawn without an
            // offscreen layer once fully shown.
            view.setLayerType(View.LAYER_TYPE_NONE, null);
            view.setAlpha(1.0f);
        }
        bottomSheetLayout.setBackgroundColor(Color.TRANSPARENT);
        // Removing itself keeps a later dismissal of the same layout from running this cleanup
        // again.
        bottomSheetLayout.removeOnSheetDismissedListener(this);
    }
}
