/*
 * Main-thread task that reloads the profile's magazine grid with all of the user's magazines.
 */
package flipboard.gui.section;

import flipboard.service.User;

final class MagazinesRefresher implements Runnable {
    final MagazinesChangedListener listener;
    final User user;

    MagazinesRefresher(MagazinesChangedListener magazinesChangedListener, User user) {
        this.listener = magazinesChangedListener;
        this.user = user;
    }

    public final void run() {
        // If the grid component does not exist yet, the task does nothing.
        if (this.listener.scrolling.magazineGridComponent != null) {
            this.listener.scrolling.magazineGridComponent.setMagazines(this.user.getAllMagazines(), true, false);
        }
    }
}
