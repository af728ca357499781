/*
 * Observer that watches account messages from FlipboardManager on behalf of a
 * ProfileFragmentScrolling.
 */
package flipboard.gui.section;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.Observer;

final class ProfileAccountListener implements Observer {
    final ProfileFragmentScrolling scrolling;

    ProfileAccountListener(ProfileFragmentScrolling scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public final void onNotify(Object sender, Object message, Object data) {
        FlipboardManager.SectionsAndAccountMessage sectionsAndAccountMessage = (FlipboardManager.SectionsAndAccountMessage) message;
        // Only the account updated or account created messages lead to the call of
        // ProfileFragmentScrolling.refreshProfileView, and every other message is ignored.
        if (sectionsAndAccountMessage == FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED || sectionsAndAccountMessage == FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED) {
            ProfileFragmentScrolling.refreshProfileView(this.scrolling);
        }
    }
}
