/*
 * Stand-in for the app maker's bottom-sheet library (com.flipboard.bottomsheet, not taken from a
 * registry): told each time a BottomSheetLayout's sheet changes state.
 */
package com.flipboard.bottomsheet;

public interface OnSheetStateChangeListener {
    void onSheetStateChanged(BottomSheetLayout.State state);
}
