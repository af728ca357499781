/*
 * Stand-in for the app maker's bottom-sheet library (com.flipboard.bottomsheet, not taken from a
 * registry): a ViewTransformer that dims the content in proportion to how far the sheet is up.
 */
package com.flipboard.bottomsheet;

public abstract class BaseViewTransformer implements ViewTransformer {

    public static final float MAX_DIM_ALPHA = 0.7f;

    @Override
    public float getDimAlpha(float translation, float maxTranslation, float peekedTranslation, BottomSheetLayout parent) {
        if (maxTranslation <= 0) {
            return 0;
        }
        return MAX_DIM_ALPHA * Math.min(translation / maxTranslation, 1f);
    }
}
