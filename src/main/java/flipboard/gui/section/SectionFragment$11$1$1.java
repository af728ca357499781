/*
 * Runnable posted to the main thread that shows the maintenance dialog on the activity of the
 * fragment, reached through its two parent callbacks.
 */
package flipboard.gui.section;

import flipboard.service.ActivityDialogs;

final class SectionFragment$11$1$1 implements Runnable {
    final SectionFragment$11$1 parent;

    SectionFragment$11$1$1(SectionFragment$11$1 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        ActivityDialogs.showMaintenanceDialog(SectionFragment.activityOf(this.parent.parent.fragment));
    }
}
