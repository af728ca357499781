/*
 * Stand-in for the app maker's bottom-sheet library (com.flipboard.bottomsheet, not taken from a
 * registry): told when a BottomSheetLayout's sheet has been dismissed and removed.
 */
package com.flipboard.bottomsheet;

public interface OnSheetDismissedListener {
    void onDismissed(BottomSheetLayout bottomSheetLayout);
}
