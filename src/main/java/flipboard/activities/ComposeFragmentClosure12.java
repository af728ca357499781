/*
 * Completes a label swap on a text view. When the animation being listened to ends, the new label
 * is set and faded in from transparent to opaque over 700 ms. Start and repeat events are ignored.
 */
package flipboard.activities;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import flipboard.gui.FLTextView;

final class ComposeFragmentClosure12 implements Animation.AnimationListener {
    final ComposeFragment fragment;
    final String newLabel;
    final FLTextView textView;

    ComposeFragmentClosure12(ComposeFragment fragment, FLTextView textView, String newLabel) {
        this.fragment = fragment;
        this.textView = textView;
        this.newLabel = newLabel;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(700);
        fadeIn.setFillAfter(true);
        // The text changes only after the first animation has ended, so the old label stays
        // visible for its whole run.
        this.textView.setText(this.newLabel);
        this.textView.startAnimation(fadeIn);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
