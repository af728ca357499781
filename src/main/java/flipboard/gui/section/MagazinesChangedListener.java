/*
 * Observer on a User that, on a MAGAZINES_CHANGED message, schedules a MagazinesRefresher on the
 * main thread to load the user's magazines into the profile grid.
 */
package flipboard.gui.section;

import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Observer;

final class MagazinesChangedListener implements Observer {
    final ProfileFragmentScrolling scrolling;

    MagazinesChangedListener(ProfileFragmentScrolling scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public final void onNotify(Object sender, Object message, Object data) {
        // The notifying object is the user itself, and it is kept so that the refresher reads the
        // magazines at the moment it runs.
        User user = (User) sender;
        if (((User.Message) message) == User.Message.MAGAZINES_CHANGED) {
            FlipboardManager.instance.runOnMainThread(new MagazinesRefresher(this, user));
        }
    }
}
