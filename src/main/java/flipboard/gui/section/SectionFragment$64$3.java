/*
 * Handles the accept-invite confirmation. Positive accepts the invite through the fragment and
 * sets accepted. On dismiss, the activity is finished only if the invite was not accepted and the
 * section has no items.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.DialogListenerAdapter;

final class SectionFragment$64$3 extends DialogListenerAdapter {
    /**
     * Set by onPositiveClick and read in onDismiss, so an accepted invite keeps the activity open.
     */
    public boolean accepted;
    final FlipboardActivity activity;
    final SectionFragment$64 parent;

    SectionFragment$64$3(SectionFragment$64 parent, FlipboardActivity flipboardActivity) {
        this.parent = parent;
        this.activity = flipboardActivity;
    }

    @Override
    public final void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
        this.parent.fragment.acceptInvite(this.parent.invite);
        this.accepted = true;
    }

    @Override
    public final void onDismiss(android.support.v4.app.DialogFragment dialog) {
        if (!this.accepted && !this.parent.fragment.section.hasItems()) {
            this.activity.finish();
        }
    }
}
