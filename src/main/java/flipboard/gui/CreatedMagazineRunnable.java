/*
 * Runs on the main thread after CreateMagazineCallback has added a newly created magazine to the
 * user, and composes the flip of the sheet's item into it.
 */
package flipboard.gui;

import flipboard.model.Magazine;

final class CreatedMagazineRunnable implements Runnable {
    final CreateMagazineCallback parent;
    final Magazine magazine;

    CreatedMagazineRunnable(CreateMagazineCallback createMagazineCallback, Magazine createdMagazine) {
        this.parent = createMagazineCallback;
        this.magazine = createdMagazine;
    }

    public final void run() {
        parent.owner.composeFlip(magazine);
    }
}
