/*
 * Runnable that reveals a PulseHintView: it ends dismiss-on-touch, fades the pulse in and then
 * starts its repeating pulse animation, slides the text box in from the side given by arrowOnLeft,
 * and tints the background. It does nothing if the view was already dismissed.
 */
package flipboard.gui.hints;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;

public final class ShowHintRunnable implements Runnable {
    final PulseHintView view;

    public ShowHintRunnable(PulseHintView pulseHintView) {
        view = pulseHintView;
    }

    public final void run() {
        if (!view.removed) {
            // From here on, touches go through the full onTouchEvent logic instead of dismissing
            // at once.
            view.dismissOnTouch = false;

            // Do not animate the pulse if it is hidden.
            if (!view.hint.hidePulse) {
                AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                alphaAnim.setDuration(550);
                // Fill-before applies the starting alpha of 0 from the first frame, so making the
                // pulse visible below does not flash it.
                alphaAnim.setFillBefore(true);
                view.pulseView.startAnimation(alphaAnim);

                // Start pulse animation after a delay.
                FlipboardManager.instance.postDelayedToMain(alphaAnim.getDuration(), new Runnable() {
                    public final void run() {
                        Animation pulse = AnimationUtils.loadAnimation(view.activity, R.anim.pulse_animation);
                        view.pulseView.startAnimation(pulse);
                    }
                });
                view.pulseView.setVisibility(View.VISIBLE);
                // Same 0 to 1 to 0 to 255 scaling as in animateOut.
                view.pulseView.getBackground().setAlpha((int) (255.0f * view.hint.pulseOpacity));
            }
            int slideAnimation;
            // In right-to-left layouts start and end swap sides, so the choice is inverted to keep
            // the box sliding in from the arrow's physical side.
            if (FlipboardUtil.isRtlLayout()) {
                slideAnimation = !view.arrowOnLeft ? R.anim.slide_in_from_start : R.anim.slide_in_from_end;
            } else {
                slideAnimation = view.arrowOnLeft ? R.anim.slide_in_from_start : R.anim.slide_in_from_end;
            }
            Animation slideIn = AnimationUtils.loadAnimation(view.activity, slideAnimation);
            slideIn.setDuration(550);
            slideIn.setFillBefore(true);
            view.textsView.startAnimation(slideIn);
            // Made visible only now, which is what lets onTouchEvent and dismiss tell whether the
            // text was shown.
            view.textsView.setVisibility(View.VISIBLE);
            // Modal hints always get translucent_black_60; otherwise a backgroundOpacity above 0
            // sets black with that fraction as alpha, e.g. 0.4 gives 102, and 0 leaves the
            // background unchanged.
            if (view.hint.modal) {
                view.setBackgroundColor(view.getResources().getColor(R.color.translucent_black_60));
            } else if (view.hint.backgroundOpacity > 0.0f) {
                view.setBackgroundColor(Color.argb((int) (view.hint.backgroundOpacity * 255.0f), 0, 0, 0));
            }
        }
    }
}
