/*
 * Carries the mute choice from showMuteDialog to the confirm button. On a positive click it mutes
 * the author of the fragment's secondaryItem, either in the given section or, when inSection is
 * false, everywhere by passing a null section; other buttons are not overridden here.
 */
package flipboard.activities;

import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

final class SocialCardFragment$MuteConfirmListener extends DialogListenerAdapter {
    final SocialCardFragment fragment;
    final boolean inSection;
    final Section section;

    SocialCardFragment$MuteConfirmListener(SocialCardFragment fragment, boolean inSection, Section section) {
        this.fragment = fragment;
        this.inSection = inSection;
        this.section = section;
    }

    @Override
    public void onPositiveClick(android.support.v4.app.q dialog) {
        User currentUser = FlipboardManager.instance.currentUser;
        if (inSection) {
            currentUser.muteAuthor(fragment.secondaryItem, section);
        } else {
            currentUser.muteAuthor(fragment.secondaryItem, (Section) null);
        }
    }
}
