/*
 * Handles the account-required dialog shown for an invite. Positive opens account creation with
 * the invite and the "invite" source under request code 7737. Neutral finishes the activity only
 * when the section has no items to show.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.util.NavigationHelper;

final class SectionFragment$64$1 extends DialogListenerAdapter {
    final FlipboardActivity activity;
    final SectionFragment$64 parent;

    SectionFragment$64$1(SectionFragment$64 parent, FlipboardActivity flipboardActivity) {
        this.parent = parent;
        this.activity = flipboardActivity;
    }

    @Override
    public final void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
        // The invite's toString result is what the account creation intent receives.
        this.activity.startActivityForResult(NavigationHelper.createAccountIntent(this.activity, false, this.parent.invite.toString(), "invite"), 7737);
    }

    @Override
    public final void onNeutralClick(android.support.v4.app.DialogFragment dialog) {
        if (!this.parent.fragment.section.hasItems()) {
            this.activity.finish();
        }
    }
}
