package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class ForceAllowInterceptVerticalViewPager extends VerticalViewPager {

    boolean animating = false;

    public ForceAllowInterceptVerticalViewPager(Context context) {
        super(context);
    }

    public ForceAllowInterceptVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children cannot stop this pager from intercepting touch events, since requests to disallow
     * interception are discarded.
     */
    @Override public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // no-op, so that no one else in the tree gets to do this
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        // never intercept while a fake drag is in progress
        return isFakeDragging() ? false : super.onInterceptTouchEvent(ev);
    }

    /**
     * Scrolls one page height over 300 ms by replaying a fake drag; a call made while one is still
     * running does nothing.
     */
    public final void animateFakeDrag(final boolean backwards) {

        if (!animating) {
            // Animates from 0 to the pager height, so a page height of 0 produces no movement.
            final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, this.getHeight());
            valueAnimator.setInterpolator(new AccelerateInterpolator());
            valueAnimator.setDuration(300L);

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    // end the fake drag and settle on the target page
                    // endFakeDrag throws IllegalStateException when no fake drag is in progress; it
                    // picks the target page from the scroll position, the velocity and the total
                    // drag distance, then moves there with animation.
                    ForceAllowInterceptVerticalViewPager.this.endFakeDrag();
                    animating = false;
                }
            });

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private int lastValue = 0;

                @Override public void onAnimationUpdate(ValueAnimator animation) {
                    final int value = (int) (animation.getAnimatedValue());
                    // The animator gives running totals; only the change since the last frame is
                    // passed on as the drag step.
                    int diff = value - lastValue;
                    lastValue = value;
                    ForceAllowInterceptVerticalViewPager pager = ForceAllowInterceptVerticalViewPager.this;
                    float offset;
                    if (backwards) {
                        // Going backwards reverses the step, so the content scrolls the opposite
                        // way.
                        offset = -diff;
                    } else {
                        offset = diff;
                    }
                    // fake drag by the offset, clamped to the first and last pages; fakeDragBy
                    // throws IllegalStateException when no fake drag is in progress
                    pager.fakeDragBy(offset);
                }
            });

            // While a real drag is in progress no fake drag is begun, so no animation is
            // started.
            if (beginFakeDrag()) {
                animating = true;
                valueAnimator.start();
            }
        }

    }

}
