/*
 * Shows three stacked chevron images that pulse in a repeating wave while the view is attached to
 * a window. Every constructor builds the same three children. Attaching starts one looping fade
 * per chevron with staggered delays, and detaching cancels them. The animator fields carry each
 * fade from attach to detach, and a later attach starts fresh ones.
 */
package flipboard.gui.firstrun;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.app.R;

public class AnimatedChevronView extends LinearLayout {
    private View firstChevron;
    private View secondChevron;
    private View thirdChevron;

    private ObjectAnimator firstAnimator;
    private ObjectAnimator secondAnimator;
    private ObjectAnimator thirdAnimator;

    public AnimatedChevronView(Context context) {
        super(context);
        initChevrons(context);
    }

    public AnimatedChevronView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChevrons(context);
    }

    public AnimatedChevronView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChevrons(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnimatedChevronView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initChevrons(context);
    }

    private void initChevrons(Context context) {
        // Vertical so the three chevrons stack top to bottom in the order they are added.
        setOrientation(VERTICAL);
        firstChevron = createChevron(context);
        secondChevron = createChevron(context);
        thirdChevron = createChevron(context);
    }

    private View createChevron(Context context) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        view.setImageResource(R.drawable.chevron);
        addView(view);
        return view;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Delays shrink downward: the bottom chevron starts at 1200 ms, the middle at 1500 and the
        // top at 1800, so the brightening travels from bottom to top, 300 ms apart.
        firstAnimator = startPulse(firstChevron, 1800);
        secondAnimator = startPulse(secondChevron, 1500);
        thirdAnimator = startPulse(thirdChevron, 1200);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelPulse(firstAnimator);
        cancelPulse(secondAnimator);
        cancelPulse(thirdAnimator);
    }

    private static ObjectAnimator startPulse(View target, long startDelay) {
        float min = 0.1f;
        float max = 0.7f;
        // Set before the start delay so the chevron sits at the dim end instead of full opacity
        // while it waits.
        target.setAlpha(min);
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", min, max);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        // With infinite reverse repeats each leg lasts 1000 ms, so one fade up and back down takes
        // 2000 ms.
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setStartDelay(startDelay);
        animator.start();
        return animator;
    }

    private static void cancelPulse(ObjectAnimator animator) {
        // Tolerates an animator that was never started.
        if (animator != null) {
            animator.cancel();
        }
    }
}
