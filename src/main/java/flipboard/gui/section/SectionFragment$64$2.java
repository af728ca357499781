/*
 * Shows the given dialog through the activity's support fragment manager under the tag
 * create_for_invite. SectionFragment$64 posts it to the main thread rather than showing the dialog
 * directly.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.SimpleDialogFragment;

final class SectionFragment$64$2 implements Runnable {
    final SimpleDialogFragment dialog;
    final FlipboardActivity activity;
    final SectionFragment$64 parent;

    SectionFragment$64$2(SectionFragment$64 parent, SimpleDialogFragment simpleDialogFragment, FlipboardActivity flipboardActivity) {
        this.parent = parent;
        this.dialog = simpleDialogFragment;
        this.activity = flipboardActivity;
    }

    @Override
    public final void run() {
        this.dialog.show(this.activity.getSupportFragmentManager(), "create_for_invite");
    }
}
