/*
 * Drives the content view's animation as the bottom sheet slides. Progress is the translation over
 * its maximum. With it the view moves toward the target offset, shrinks toward the target scale,
 * fades the listed views, and blends the layout background toward the end colour. The same class
 * supplies the dim alpha for the layout.
 */
package flipboard.util;

import android.animation.ArgbEvaluator;
import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;

import java.util.List;

final class SheetSlideListener implements com.flipboard.bottomsheet.ViewTransformer {
    final int endColor;
    final ArgbEvaluator evaluator;
    final List fadingViews;
    final float targetScale;
    final float targetX;
    final float targetY;
    final View view;

    SheetSlideListener(View view, float targetX, float targetY, float targetScale, List fadingViews, ArgbEvaluator evaluator, int endColor) {
        this.view = view;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetScale = targetScale;
        this.fadingViews = fadingViews;
        this.evaluator = evaluator;
        this.endColor = endColor;
    }

    @Override
    public final void transformView(float translation, float maxTranslation, BottomSheetLayout bottomSheetLayout, View sheetView) {
        // Progress runs 0 to 1 and is clamped; for example translation=300, maxTranslation=600 gives 0.5, so scale
        // becomes 1 - 0.5*(1 - targetScale).
        float min = Math.min(translation / maxTranslation, 1.0f);
        // At progress 1 the view sits exactly at targetX and targetY; at 0 it is at its own
        // position.
        this.view.setTranslationX(this.targetX * min);
        this.view.setTranslationY(this.targetY * min);
        this.view.setScaleX(1.0f - (min * (1.0f - this.targetScale)));
        this.view.setScaleY(1.0f - (min * (1.0f - this.targetScale)));
        for (View fadingView : (List<View>) this.fadingViews) {
            // Alpha is 1 minus progress, so at translation 300 of 600 each fading view is at 0.5
            // and at the maximum it is invisible.
            fadingView.setAlpha(1.0f - min);
        }
        // ArgbEvaluator blends channel by channel from the int 0, which is transparent, to
        // endColor, so the background fades in from nothing and reaches endColor at progress 1.
        bottomSheetLayout.setBackgroundColor(((Integer) this.evaluator.evaluate(min, 0, Integer.valueOf(this.endColor))).intValue());
    }

    @Override
    public final float getDimAlpha(float translation, float maxTranslation, float peekedTranslation, BottomSheetLayout bottomSheetLayout) {
        // Gives 0 up to peekedTranslation, then rises linearly to 0.7 at the layout height; for example height
        // 1000, peekedTranslation=200, translation=600 gives 0.35.
        return (0.7f * (Math.max(translation - peekedTranslation, 0.0f) / (bottomSheetLayout.getHeight() - peekedTranslation))) / 1.0f;
    }
}
