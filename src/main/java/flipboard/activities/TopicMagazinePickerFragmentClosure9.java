/*
 * Animator listener that sets the bottom bar container to GONE when the animation ends, so the bar
 * stops taking layout space only after the animation has played out.
 */
package flipboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class TopicMagazinePickerFragmentClosure9 extends AnimatorListenerAdapter {
    final TopicMagazinePickerFragment fragment;

    TopicMagazinePickerFragmentClosure9(TopicMagazinePickerFragment topicMagazinePickerFragment) {
        this.fragment = topicMagazinePickerFragment;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.fragment.bottomBarContainer.setVisibility(View.GONE);
    }
}
