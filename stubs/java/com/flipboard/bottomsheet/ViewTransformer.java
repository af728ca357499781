/*
 * Stand-in for the app maker's bottom-sheet library (com.flipboard.bottomsheet, not taken from a
 * registry): changes the content view behind the sheet as the sheet moves, and says how far the
 * content is dimmed.
 */
package com.flipboard.bottomsheet;

import android.view.View;

public interface ViewTransformer {

    /**
     * @param translation how far the sheet is pulled up, in pixels
     * @param maxTranslation how far it can be pulled up
     * @param view the content view behind the sheet
     */
    void transformView(float translation, float maxTranslation, BottomSheetLayout parent, View view);

    /** The alpha, 0 to 1, of the dimming over the content view. */
    float getDimAlpha(float translation, float maxTranslation, float peekedTranslation, BottomSheetLayout parent);
}
