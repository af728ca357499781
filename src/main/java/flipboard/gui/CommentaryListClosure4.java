/*
 * Click handler inside an author popover. A click on the target view dismisses the popover and
 * opens the commentary section's link as a new Section in the list's activity, passing
 * "authorPopover" as the context label.
 */
package flipboard.gui;

import android.view.View;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

final class CommentaryListClosure4 implements View.OnClickListener {
    final View targetView;
    final PopoverWindow popoverWindow;
    final CommentarySection commentarySection;
    final CommentaryList commentaryList;

    CommentaryListClosure4(CommentaryList commentaryList, View view, PopoverWindow popoverWindow, CommentarySection commentarySection) {
        this.commentaryList = commentaryList;
        this.targetView = view;
        this.popoverWindow = popoverWindow;
        this.commentarySection = commentarySection;
    }

    @Override
    public final void onClick(View view) {
        // Clicks on any other view, or while the manager reports a tilt, are ignored, and the
        // popover stays open.
        if (!FlipboardManager.instance.isTilted() && view == this.targetView) {
            this.popoverWindow.dismiss();
            SocialHelper.openSectionInContext(new Section(this.commentarySection.sectionLink), this.commentaryList.activity, "authorPopover");
        }
    }
}
