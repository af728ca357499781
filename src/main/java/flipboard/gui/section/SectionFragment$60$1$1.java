/*
 * Finishes the activity it was built with; SectionFragment$60$1 posts it to the main thread when a
 * commentary deletion leaves its magazine not visible.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;

final class SectionFragment$60$1$1 implements Runnable {
    final FlipboardActivity activity;
    final SectionFragment$60$1 parent;

    SectionFragment$60$1$1(SectionFragment$60$1 parent, FlipboardActivity flipboardActivity) {
        this.parent = parent;
        this.activity = flipboardActivity;
    }

    @Override
    public final void run() {
        this.activity.finish();
    }
}
