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
    public final int compare(com.flipboard.bottomsheet.commons.IntentPickerSheetView.ActivityInfo first, com.flipboard.bottomsheet.commons.IntentPickerSheetView.ActivityInfo second) {
        long timesUsed = FlipboardManager.instance.preferences.getInt(SocialHelper.timesUsedKey(first), 0);
        long timesUsed2 = FlipboardManager.instance.preferences.getInt(SocialHelper.timesUsedKey(second), 0);
        boolean firstIsCompose = first.componentName.getClassName().equals(ComposeActivity.class.getName());
        boolean secondIsCompose = second.componentName.getClassName().equals(ComposeActivity.class.getName());
        boolean chinaBuild = FlipboardManager.isChinaBuild;
        // If either target has been used, the more used one comes first; equal counts fall
        // through to the rules below.
        if ((timesUsed > 0 || timesUsed2 > 0) && timesUsed != timesUsed2) {
            return timesUsed > timesUsed2 ? -1 : 1;
        }
        // Among equally used targets the compose entry goes first on China builds, last otherwise.
        if (firstIsCompose && !secondIsCompose) {
            return chinaBuild ? -1 : 1;
        }
        if (firstIsCompose || !secondIsCompose) {
            return first.label.compareTo(second.label);
        }
        return chinaBuild ? 1 : -1;
    }
}
