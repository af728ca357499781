package flipboard.activities;

import android.graphics.drawable.Drawable;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetStateChangeListener;

final class FlipboardActivityClosure13 implements OnSheetStateChangeListener {
    final FlipboardActivity activity;
    final Drawable background;

    FlipboardActivityClosure13(FlipboardActivity activityResume, Drawable backgroundThree) {
        this.activity = activityResume;
        this.background = backgroundThree;
    }

    @Override
    public final void onSheetStateChanged(BottomSheetLayout.State state) {
        if (BottomSheetLayout.State.HIDDEN == state) {
            activity.getContentContainer().setBackgroundDrawable(background);
            activity.bottomSheet.removeOnSheetStateChangeListener(this);
        }
    }
}
