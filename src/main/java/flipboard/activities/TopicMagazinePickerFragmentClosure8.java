/*
 * Animator listener that makes the bottom bar container visible as soon as its animation starts,
 * so the animation can be seen from its first frame.
 */
package flipboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class TopicMagazinePickerFragmentClosure8 extends AnimatorListenerAdapter {
    final TopicMagazinePickerFragment fragment;

    TopicMagazinePickerFragmentClosure8(TopicMagazinePickerFragment topicMagazinePickerFragment) {
        this.fragment = topicMagazinePickerFragment;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.fragment.bottomBarContainer.setVisibility(View.VISIBLE);
    }
}
