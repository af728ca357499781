package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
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
        return l ? false : super.onInterceptTouchEvent(ev);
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
                    ForceAllowInterceptVerticalViewPager pager = ForceAllowInterceptVerticalViewPager.this;
                    if (!pager.l) {
                        throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
                    }
                    VelocityTracker velocityTracker = pager.j;
                    velocityTracker.computeCurrentVelocity(1000, pager.k);
                    int velocity = (int) VelocityTrackerCompat.b(velocityTracker, pager.i);
                    pager.e = true;
                    int clientHeight = pager.getClientHeight();
                    int scrollY = pager.getScrollY();
                    fr.castorflex.android.verticalviewpager.b_2 itemInfo = pager.c();
                    // Picks the target page from the scroll fraction inside the current item, the
                    // velocity and the total drag distance g - h, then moves there with animation.
                    pager.a(pager.a(itemInfo.b, ((float) scrollY / clientHeight - itemInfo.e) / itemInfo.d, velocity,
                            (int) (pager.g - pager.h)), true, true, velocity);
                    pager.d();
                    pager.l = false;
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
                    // fake drag by the offset, clamped to the first and last pages
                    if (!pager.l) {
                        throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
                    }
                    pager.g += offset;
                    float newScrollY = pager.getScrollY() - offset;
                    int clientHeight = pager.getClientHeight();
                    float topBound = clientHeight * pager.c;
                    float bottomBound = clientHeight * pager.d;
                    fr.castorflex.android.verticalviewpager.b_2 firstItem = pager.a.get(0);
                    fr.castorflex.android.verticalviewpager.b_2 lastItem = pager.a.get(pager.a.size() - 1);
                    // The scroll is limited to the loaded items unless the first or last adapter
                    // item is present, in which case the preset bounds apply.
                    if (firstItem.b != 0) {
                        topBound = firstItem.e * clientHeight;
                    }
                    if (lastItem.b != pager.b.c() - 1) {
                        bottomBound = lastItem.e * clientHeight;
                    }
                    float clampedScrollY;
                    if (newScrollY < topBound) {
                        clampedScrollY = topBound;
                    } else if (newScrollY > bottomBound) {
                        clampedScrollY = bottomBound;
                    } else {
                        clampedScrollY = newScrollY;
                    }
                    // Carries the fractional part that the int scrollTo drops into g, so rounding
                    // does not build up over many frames.
                    pager.g += clampedScrollY - (int) clampedScrollY;
                    pager.scrollTo(pager.getScrollX(), (int) clampedScrollY);
                    pager.a((int) clampedScrollY);
                    long uptimeMillis = SystemClock.uptimeMillis();
                    MotionEvent event = MotionEvent.obtain(pager.m, uptimeMillis, MotionEvent.ACTION_MOVE, 0.0F, pager.g, 0);
                    pager.j.addMovement(event);
                    event.recycle();
                }
            });

            animating = true;

            // When f is set, no fake drag is begun, so l stays false and the end and update
            // listeners throw IllegalStateException.
            if (!f) {
                // begin a fake drag
                l = true;
                super.setScrollState(1);
                g = 0.0F;
                h = 0.0F;
                if (j == null) {
                    j = VelocityTracker.obtain();
                } else {
                    j.clear();
                }
                long uptimeMillis = SystemClock.uptimeMillis();
                // The velocity tracker needs an initial ACTION_DOWN so later moves can produce a
                // fling velocity.
                MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_DOWN, 0.0F, 0.0F, 0);
                j.addMovement(event);
                event.recycle();
                m = uptimeMillis;
            }
            valueAnimator.start();
        }

    }

}
