package flipboard.util;

import flipboard.activities.ComposeActivity;
import flipboard.service.FlipboardManager;

import java.util.Comparator;

/**
 * Orders share targets: usage counts first, then the compose entry, then by label.
 */
final class ShareTargetComparator implements Comparator<com.flipboard.bottomsheet.commons.IntentPickerSheetView.ActivityInfo> {
    ShareTargetComparator() {
    }

    @Override
    public final int compare(com.flipboard.bottomsheet.commons.IntentPickerSheetView.ActivityInfo bottomSheetItem, com.flipboard.bottomsheet.commons.IntentPickerSheetView.ActivityInfo bottomSheetItem2) {
        com.flipboard.bottomsheet.commons.IntentPickerSheetView.ActivityInfo bottomSheetItem3 = bottomSheetItem;
        com.flipboard.bottomsheet.commons.IntentPickerSheetView.ActivityInfo bottomSheetItem4 = bottomSheetItem2;
        long timesUsed = (long) FlipboardManager.instance.preferences.getInt(SocialHelper.timesUsedKey(bottomSheetItem3), 0);
        long timesUsed2 = (long) FlipboardManager.instance.preferences.getInt(SocialHelper.timesUsedKey(bottomSheetItem4), 0);
        boolean equals = bottomSheetItem3.componentName.getClassName().equals(ComposeActivity.class.getName());
        boolean equals2 = bottomSheetItem4.componentName.getClassName().equals(ComposeActivity.class.getName());
        boolean chinaBuild = FlipboardManager.isChinaBuild;
        // If either target has been used, the more used one comes first; equal counts fall
        // through to the rules below.
        if ((timesUsed > 0 || timesUsed2 > 0) && timesUsed != timesUsed2) {
            return timesUsed > timesUsed2 ? -1 : 1;
        }
        // Among equally used targets the compose entry goes first on China builds, last otherwise.
        if (equals && !equals2) {
            return chinaBuild ? -1 : 1;
        }
        if (equals || !equals2) {
            return bottomSheetItem3.label.compareTo(bottomSheetItem4.label);
        }
        return chinaBuild ? 1 : -1;
    }
}
