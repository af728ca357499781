/*
 * Posted to the main thread to tell the sheet's refresher a flip happened.
 */
package flipboard.gui;

final class RefreshRunnable implements Runnable {
    final FlipItemSheet owner;

    RefreshRunnable(FlipItemSheet itemSheet) {
        owner = itemSheet;
    }

    public final void run() {
        owner.refresher.onFlipped();
    }
}
