/*
 * The first title value received dismisses the hint.
 */
package flipboard.activities;

import flipboard.gui.hints.HintBubbleView;
import flipboard.toolbox.rx.SimpleSubscriber;

/**
 * Dismisses the education hint once the user starts typing a title.
 */
final class CreateMagazineActivityClosure5 extends SimpleSubscriber<CharSequence> {
    final CreateMagazineActivity activity;
    final HintBubbleView educationHint;

    CreateMagazineActivityClosure5(CreateMagazineActivity activity, HintBubbleView educationHint) {
        this.activity = activity;
        this.educationHint = educationHint;
    }

    @Override
    public final void onNext(CharSequence text) {
        educationHint.dismiss();
        // Unsubscribing after the first value means no later values arrive, so the dismiss runs at
        // most once.
        unsubscribe();
    }
}
