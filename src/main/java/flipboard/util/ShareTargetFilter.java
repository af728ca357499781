/*
 * Filter for the share sheet that hides a target by package name: the app's own packages and the
 * Android Bluetooth and NFC packages are left out, and every other target is shown.
 */
package flipboard.util;

final class ShareTargetFilter implements com.flipboard.bottomsheet.commons.IntentPickerSheetView.Filter<com.flipboard.bottomsheet.commons.IntentPickerSheetView.ActivityInfo> {
    ShareTargetFilter() {
    }

    @Override
    public final boolean include(com.flipboard.bottomsheet.commons.IntentPickerSheetView.ActivityInfo bottomSheetItem) {
        String packageName = bottomSheetItem.componentName.getPackageName();
        // Names must match exactly, so a package whose name only starts with one of these still
        // passes.
        return (packageName.equals("flipboard.app") || packageName.equals("flipboard.internal") || packageName.equals("flipboard.internal.debug") || packageName.equals("com.android.bluetooth") || packageName.equals("com.android.nfc")) ? false : true;
    }
}
