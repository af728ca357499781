package flipboard.util;

import android.animation.ArgbEvaluator;
import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;

import java.util.List;

/**
 * Moves and scales the content view and fades views in step with the sheet's position.
 */
final class SheetSlideListener implements com.flipboard.bottomsheet.ViewTransformer {
    final int endColor;
    final ArgbEvaluator evaluator;
    final List fadingViews;
    final float targetScale;
    final float targetX;
    final float targetY;
    final View view;

    SheetSlideListener(View view2, float f, float f2, float f3, List list, ArgbEvaluator argbEvaluator, int i) {
        this.view = view2;
        this.targetX = f;
        this.targetY = f2;
        this.targetScale = f3;
        this.fadingViews = list;
        this.evaluator = argbEvaluator;
        this.endColor = i;
    }

    @Override
    public final void transformView(float f, float f2, BottomSheetLayout bottomSheetLayout, View view2) {
        // Progress runs 0 to 1 and is clamped; for example f=300, f2=600 gives 0.5, so scale
        // becomes 1 - 0.5*(1 - targetScale).
        float min = Math.min(f / f2, 1.0f);
        this.view.setTranslationX(this.targetX * min);
        this.view.setTranslationY(this.targetY * min);
        this.view.setScaleX(1.0f - (min * (1.0f - this.targetScale)));
        this.view.setScaleY(1.0f - (min * (1.0f - this.targetScale)));
        for (View view3 : (List<View>) this.fadingViews) {
            view3.setAlpha(1.0f - min);
        }
        // The background goes from 0, transparent, toward endColor as progress rises.
        bottomSheetLayout.setBackgroundColor(((Integer) this.evaluator.evaluate(min, 0, Integer.valueOf(this.endColor))).intValue());
    }

    @Override
    public final float getDimAlpha(float f, float f2, float f3, BottomSheetLayout bottomSheetLayout) {
        // Gives 0 up to f3, then rises linearly to 0.7 at the layout height; for example height
        // 1000, f3=200, f=600 gives 0.35.
        return (0.7f * (Math.max(f - f3, 0.0f) / ((float) (bottomSheetLayout.getHeight() - f3)))) / 1.0f;
    }
}
