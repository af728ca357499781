/*
 * Overlay that points at a target view with a pulsing circle and a box of title and subtitle text,
 * laid out from the target's on-screen location. onMeasure and onLayout center the pulse on the
 * target's padded area and put the text box on the same side as the pulse, below it in the upper
 * half and above it in the lower half. Early touches remove the hint outright; once
 * ShowHintRunnable clears dismissOnTouch, a touch either keeps the hint, animates it out, or
 * clicks the target. animateOut and dismiss share the exiting and removed flags, and dismiss
 * reports through hintListener whether the text was actually seen.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.model.ConfigHints;
import flipboard.service.FlipboardManager;
import flipboard.service.HintCallback;
import flipboard.service.HintManager;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipboardUtil;

public class PulseHintView extends ViewGroup {
    public final float density;

    /**
     * Must be set before the first measure, since onMeasure and onLayout both read it.
     */
    public View target;
    public View pulseView;
    /**
     * Supplies modal, id, pulseOpacity, hidePulse and backgroundOpacity; must be set before
     * touches arrive or ShowHintRunnable runs.
     */
    public ConfigHints.Hint hint;

    View textsView;
    public FLStaticTextView titleView;
    public FLStaticTextView subtitleView;

    final FlipboardActivity activity;

    /**
     * Gap in pixels between the pulse center and the text box, applied below or above depending on
     * the pulse's half.
     */
    public int textOffset;
    /**
     * True when the pulse's left edge lies in the left half of the container; chooses the text
     * background, its side and ShowHintRunnable's slide direction.
     */
    boolean arrowOnLeft = true;
    boolean exiting;
    /**
     * Set first thing in dismiss; ShowHintRunnable checks it so a hint removed early never starts
     * its show animations.
     */
    boolean removed;
    /**
     * Starts true so any touch before ShowHintRunnable runs dismisses the hint at once.
     */
    boolean dismissOnTouch = true;
    public HintManager hintListener;
    public HintCallback hintRecord;

    public PulseHintView(Context context, AttributeSet attrs) {
        // Only the context reaches super; attrs are not forwarded.
        super(context);
        // The context must be a FlipboardActivity or construction throws ClassCastException.
        activity = (FlipboardActivity) context;
        density = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // textsView is found first because the title and subtitle are looked up inside it.
        pulseView = findViewById(R.id.pulse_hint_pulse);
        textsView = findViewById(R.id.pulse_hint_texts);
        titleView = (FLStaticTextView) textsView.findViewById(R.id.pulse_hint_title);
        subtitleView = (FLStaticTextView) textsView.findViewById(R.id.pulse_hint_subtitle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int containerWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int containerHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(containerWidth, containerHeight);
        measureChild(pulseView, widthMeasureSpec, heightMeasureSpec);

        int[] targetLocation = DisplayUtil.getLocation(target);
        int targetWidth = target.getMeasuredWidth() - target.getPaddingLeft() - target.getPaddingRight();
        int targetLeft = targetLocation[0] + target.getPaddingLeft();
        // E.g. a target at x 100 that is 200px wide with 10px padding each side and a 60px pulse:
        // inner width 180, left 110, pulse x 110+90-30=170, so on a 720px container arrowOnLeft is
        // true.
        int targetPulseX = targetLeft + (targetWidth / 2) - (pulseView.getMeasuredWidth() / 2);
        arrowOnLeft = targetPulseX < (containerWidth / 2);
        // The background is set before textsView is measured, so the drawable's padding counts
        // toward the text measurement.
        textsView.setBackgroundResource(arrowOnLeft ? R.drawable.hint_box_left : R.drawable.hint_box_right);

        setMeasuredDimension(containerWidth, containerHeight);
        measureChild(pulseView, widthMeasureSpec, heightMeasureSpec);
        // The text box width is taken from its layout params as an exact size, so it must be a
        // fixed pixel width, not MATCH_PARENT or WRAP_CONTENT.
        int textsWidth = MeasureSpec.makeMeasureSpec(textsView.getLayoutParams().width, MeasureSpec.EXACTLY);
        measureChild(textsView, textsWidth, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int containerWidth = r - l;
        int containerHeight = b - t;

        // targetLocation[0] and [1] are used as x and y in this view's coordinates.
        int[] targetLocation = DisplayUtil.getLocation(target);
        int targetWidth = target.getMeasuredWidth() - target.getPaddingLeft() - target.getPaddingRight();
        int targetHeight = target.getMeasuredHeight() - target.getPaddingTop() - target.getPaddingBottom();
        int targetLeft = targetLocation[0] + target.getPaddingLeft();
        int targetPulseX = targetLeft + (targetWidth / 2) - (pulseView.getMeasuredWidth() / 2);
        int targetTop = targetLocation[1] + target.getPaddingTop();
        int targetPulseY = targetTop + (targetHeight / 2) - (pulseView.getMeasuredHeight() / 2);

        pulseView.layout(targetPulseX, targetPulseY, targetPulseX + pulseView.getMeasuredWidth(), targetPulseY + pulseView.getMeasuredHeight());

        arrowOnLeft = targetPulseX < (containerWidth / 2);
        // The box hugs the left edge when the pulse is on the left, otherwise the right edge.
        int textsLeft = arrowOnLeft ? 0 : containerWidth - textsView.getMeasuredWidth();

        int textsTop;
        // E.g. pulse y 100, pulse height 60 and offset 20 in an 800px container: the upper-half
        // branch gives a top of 100+20+30=150.
        if (targetPulseY < containerHeight / 2) {
            textsTop = targetPulseY + textOffset + (pulseView.getMeasuredHeight() / 2);
        } else {
            textsTop = targetPulseY - textOffset - textsView.getMeasuredHeight() + (pulseView.getMeasuredHeight() / 2);
        }
        textsView.layout(textsLeft, textsTop, textsLeft + textsView.getMeasuredWidth(), textsTop + textsView.getMeasuredHeight());
    }

    /**
     * Strict comparisons, so a touch exactly on an edge counts as outside.
     */
    private static boolean isTouchInside(View view, MotionEvent ev) {
        return ev.getX() > view.getLeft() && ev.getX() < view.getRight() &&
                ev.getY() > view.getTop() && ev.getY() < view.getBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Asks ancestors not to intercept, keeping the gesture with this view.
        requestDisallowInterceptTouchEvent(true);

        // While exiting, touches pass through unconsumed.
        if (exiting) {
            return false;
        }

        // Before the text has shown, any touch removes the hint and lets the event pass on.
        if (dismissOnTouch) {
            dismiss();
            return false;
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            boolean tappedPulse = isTouchInside(pulseView, ev);
            boolean tappedTexts = isTouchInside(textsView, ev);
            boolean dismissable = tappedPulse || tappedTexts;
            // A modal hint ends only on a release over the pulse or text box; a non-modal one ends
            // on any release.
            if (!hint.modal || dismissable) {
                exiting = true;
                animateOut();

                UsageEvent.create(tappedPulse ? UsageEvent.EventAction.hint_tap : UsageEvent.EventAction.hint_dismiss, UsageEvent.EventCategory.general)
                        .set(UsageEvent.CommonEventData.type, hint.id)
                        .submit();
            }
            // A pulse tap both exits the hint and is forwarded as a click on the target.
            if (tappedPulse) {
                target.performClick();
            }
            return true;
        } else if (textsView.getVisibility() == INVISIBLE) {
            // The texts are not shown yet, so remove the hint right away.
            dismiss();
            return true;
        } else if (hint.modal || isTouchInside(pulseView, ev)) {
            // Keep the hint and consume the touch.
            return true;
        } else {
            // A non-modal touch outside the pulse starts the exit and is consumed only if it lands
            // on the text box.
            animateOut();
            return isTouchInside(textsView, ev);
        }
    }

    final void animateOut() {
        exiting = true;

        // With no visible pulse there is nothing to animate, so the view is removed at once.
        if (pulseView == null || pulseView.getVisibility() != VISIBLE) {
            dismiss();
            return;
        }

        // Replace the background with blurred re-render.
        pulseView.setBackgroundResource(R.drawable.hint_circle_blurred);
        // pulseOpacity is a 0 to 1 fraction scaled to drawable alpha; e.g. 0.5 gives 127.
        pulseView.getBackground().setAlpha((int) (255.0f * hint.pulseOpacity));

        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.pulse_disappear);
        pulseView.startAnimation(anim);

        // Removal waits for the disappear animation to end; if the view is already detached by
        // then, dismiss does nothing.
        FlipboardManager.instance.postDelayedToMain(anim.getDuration(), new Runnable() {
            @Override
            public final void run() {
                dismiss();
            }
        });
    }

    final void dismiss() {
        removed = true;

        // Removing a view changes the view tree, so this must run on the UI thread.
        FlipboardUtil.assertUiThread("PulseHintView:dismiss");

        ViewGroup parent = (ViewGroup) getParent();
        // Only a call made while still attached removes the view and reports, so repeated
        // dismisses report once.
        if (parent != null) {
            clearAnimation();
            parent.removeView(this);

            // Record success when the text is visible.
            hintListener.markHintShown(hint, textsView != null && textsView.getVisibility() == VISIBLE, hintRecord);
            // The record is handed to hintListener once and then dropped.
            hintRecord = null;
        }
    }
}
