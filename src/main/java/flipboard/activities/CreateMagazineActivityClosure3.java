/*
 * Makes the view visible as soon as the animation starts, so the view is on screen for the whole
 * animation.
 */
package flipboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows an invite view as its entry animation starts.
 */
final class CreateMagazineActivityClosure3 extends AnimatorListenerAdapter {
    final CreateMagazineActivity activity;
    final View view;

    CreateMagazineActivityClosure3(CreateMagazineActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
    }
}
