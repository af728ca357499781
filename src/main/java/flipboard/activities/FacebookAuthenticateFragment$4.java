/*
 * Observer passed to createSectionForUser for the ADD_TO_EXISTING_ACCOUNT and
 * RELOGIN_TO_FACEBOOK_SERVICE flows. onNotify posts the follow-up to the main thread. finishSignIn
 * is shared by both that follow-up and the alert listener.
 */
package flipboard.activities;

import flipboard.service.ActivityDialogs;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Observer;

final class FacebookAuthenticateFragment$4 implements Observer {
    final FacebookAuthenticateFragment fragment;

    FacebookAuthenticateFragment$4(FacebookAuthenticateFragment fragment) {
        this.fragment = fragment;
    }

    // Opens the new section if wanted, then finishes the activity or dismisses the loading dialog
    static void finishSignIn(FacebookAuthenticateFragment$4 observer, FlipboardActivity activity) {
        // This needs fragment.section to be set already. For RELOGIN_TO_FACEBOOK_SERVICE,
        // onCreateView forces this flag and finishActivityOnComplete to false, so a relogin only
        // dismisses the loading dialog.
        if (observer.fragment.startSectionAfterSuccess) {
            activity.startActivity(observer.fragment.section.createIntent(activity, "serviceSignIn"));
        }
        if (observer.fragment.finishActivityOnComplete) {
            activity.finish();
        } else {
            ActivityDialogs.dismissDialog(activity, "loading");
        }
    }

    @Override
    public final void onNotify(Object observable, Object arg, Object hint) {
        // The observable must be the FlipboardManager and arg a Section, which may be null.
        FlipboardManager manager = (FlipboardManager) observable;
        Section section = (Section) arg;
        manager.runOnMainThread(new FacebookAuthenticateFragment$4$1(this, section, manager));
    }
}
