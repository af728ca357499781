/*
 * Moves a View from its current layout bounds toward a target rectangle and invalidates the area
 * it passes through in its parent. update computes the interpolated top-left corner and
 * invalidates that area plus padding, widened further for a Scalable view scaled above 1.
 * cancelExisting instead lays the view out at the end bounds at once and plays a
 * TranslateAnimation from the old position, then clears it and runs the end action after the
 * duration.
 */
package flipboard.util;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import flipboard.service.FlipboardManager;

public final class ViewLayoutAnimation extends Animation2 {
    final Rect endRect;
    final Rect padding;

    final Runnable endAction;

    final Rect startRect;
    final View target2;
    final int scaledWidth;
    final int scaledHeight;

    public ViewLayoutAnimation(View view, int duration, Rect endRect, Rect padding, Runnable endAction) {
        super(view, duration);
        this.target2 = view;
        // A null padding falls back to the inherited tempRect.
        this.padding = padding == null ? tempRect : padding;
        this.endAction = endAction;
        this.endRect = endRect;
        this.startRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        // Only Scalable views record their start size; zero for other views turns off the
        // scale-based widening in update.
        if (view instanceof Scalable) {
            scaledWidth = startRect.right - startRect.left;
            scaledHeight = startRect.bottom - startRect.top;
        } else {
            scaledHeight = scaledWidth = 0;
        }
        start();
    }

    @Override
    protected final void cancelExisting() {
        super.cancelExisting();
        target2.layout(endRect.left, endRect.top, endRect.right, endRect.bottom);
        // The view already sits at endRect, so the translation runs from the start-minus-end
        // offset to 0, showing the move visually.
        final Animation animation = new TranslateAnimation(startRect.left - endRect.left, 0, startRect.top - endRect.top, 0);
        animation.setDuration(duration);
        target2.startAnimation(animation);
        FlipboardManager.instance.postDelayedToMain(duration, new Runnable() {
            @Override
            public final void run() {
                // The animation is cleared only if no other animation has replaced it; endAction
                // runs either way.
                if (target2.getAnimation() == animation) {
                    target2.clearAnimation();
                }
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
    }

    @Override
    protected final void update(float progress) {
        // Truncating interpolation; e.g. left going from 0 to 100 at progress 0.333 gives 33.
        int rectL = startRect.left + (int) (((float) (endRect.left - startRect.left)) * progress);
        int rectT = startRect.top + (int) (((float) (endRect.top - startRect.top)) * progress);
        View view = (View) target2.getParent();
        if (view != null) {
            if (scaledWidth > 0) {
                float scale = ((Scalable) target2).getScale();
                if (scale > 1.0f) {
                    // Each side is widened by the full scaled size; e.g. width 100, height 50 and
                    // scale 1.2 give hs 120 and vs 60.
                    int hs = (int) (scale * ((float) scaledWidth) + 0.5f);
                    int vs = (int) (scale * ((float) scaledHeight) + 0.5f);
                    view.invalidate(rectL - padding.left - hs, rectT - padding.top - vs, rectL + scaledWidth + padding.right + hs, rectT + scaledHeight + padding.bottom + vs);
                    return;
                }
            }
            view.invalidate(rectL - padding.left, rectT - padding.top, rectL + target2.getWidth() + padding.right, rectT + target2.getHeight() + padding.bottom);
        }
    }
}
