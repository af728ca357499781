/*
 * Runs on the main thread when the user's sections change. It reloads the grid from the user's
 * current list, then starts a non-immediate refresh of the visible sections.
 */
package flipboard.gui.personal;

import flipboard.service.User;

final class SectionsChangedRunnable implements Runnable {
    final User user;
    final TocGridFragment fragment;

    SectionsChangedRunnable(TocGridFragment fragment, User user) {
        this.fragment = fragment;
        this.user = user;
    }

    @Override
    public final void run() {
        fragment.setSections(user.sections);
        fragment.refreshSections(false);
    }
}
