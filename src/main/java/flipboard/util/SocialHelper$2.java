/*
 * Click callback that closes the activity's bottom sheet; bottomSheet must be non-null when it
 * fires.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.ClickCallback;

final class SocialHelper$2 implements ClickCallback {
    final FlipboardActivity activity;

    SocialHelper$2(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTriggered() {
        this.activity.bottomSheet.dismissSheet();
    }
}
