/*
 * Watches the activity's bottom sheet. Every state other than expanded hides the keyboard. When
 * the sheet is hidden, the listener removes itself and puts the alternate drawable on the
 * background view. If either the view or the drawable is null, only the removal happens.
 */
package flipboard.util;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetStateChangeListener;

import flipboard.activities.FlipboardActivity;
import flipboard.toolbox.DisplayUtil;

final class SocialHelper$3 implements OnSheetStateChangeListener {
    final FlipboardActivity activity;
    final Drawable alternateBg;
    final View background;

    SocialHelper$3(FlipboardActivity activity, View background, Drawable alternateBg) {
        this.activity = activity;
        this.background = background;
        this.alternateBg = alternateBg;
    }

    @Override
    public final void onSheetStateChanged(BottomSheetLayout.State state) {
        if (state != BottomSheetLayout.State.EXPANDED) {
            DisplayUtil.hideKeyboard(this.activity);
        }
        // Once the sheet is gone, stop listening and restore the background
        if (state == BottomSheetLayout.State.HIDDEN) {
            // Without this removal the listener would stay attached and run again for later sheet
            // changes.
            this.activity.bottomSheet.removeOnSheetStateChangeListener(this);
            if (this.background != null && this.alternateBg != null) {
                this.background.setBackgroundDrawable(this.alternateBg);
            }
        }
    }
}
