/*
 * When the dialog is cancelled, re-announces the current user's session to the manager and clears
 * both needsReload and reloadPending. No reload then stays queued from the cancelled prompt.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.DialogListenerAdapter;

final class SectionFragment$59 extends DialogListenerAdapter {
    final SectionFragment fragment;

    SectionFragment$59(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void onCancel(android.support.v4.app.DialogFragment dialog) {
        this.fragment.flipboardManager.userSessionUpdated(this.fragment.flipboardManager.currentUser);
        this.fragment.needsReload = false;
        this.fragment.reloadPending = false;
    }
}
