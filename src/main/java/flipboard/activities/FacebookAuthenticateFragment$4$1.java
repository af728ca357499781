/*
 * Main-thread step after createSectionForUser reports a Facebook section. It stores the section on
 * the fragment, where finishSignIn later reads it. It then either finishes at once or waits for
 * the limited-access alert to be dismissed. A null section skips all of this, and the activity is
 * closed only when finishActivityOnComplete is set.
 */
package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;

final class FacebookAuthenticateFragment$4$1 implements Runnable {
    final Section section;
    final FlipboardManager manager;
    final FacebookAuthenticateFragment$4 observer;

    FacebookAuthenticateFragment$4$1(FacebookAuthenticateFragment$4 observer, Section section, FlipboardManager manager) {
        this.observer = observer;
        this.section = section;
        this.manager = manager;
    }

    @Override
    public final void run() {
        FlipboardActivity activity = (FlipboardActivity) this.observer.fragment.getActivity();
        if (activity != null && activity.resumed) {
            if (this.section != null) {
                // This must be set before finishSignIn runs, because that method builds its intent
                // from fragment.section.
                this.observer.fragment.section = this.section;
                // A false return means no alert was shown, so sign-in is completed directly.
                // Otherwise the listener completes it on dismiss.
                if (!this.manager.tryShowLimitedAccessAlert(activity, "facebook", false, new FacebookAuthenticateFragment$4$1$1(this, activity))) {
                    FacebookAuthenticateFragment$4.finishSignIn(this.observer, activity);
                }
            } else if (this.observer.fragment.finishActivityOnComplete) {
                activity.finish();
            }
        }
    }
}
