/*
 * Click handler for a section-link choice. It dismisses the popover if one was given, then opens a
 * new Section built from the link, tagged "sectionLink" as its source.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.PopoverWindow;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

final class SocialHelper$20 implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final FeedSectionLink link;
    final PopoverWindow popover;

    SocialHelper$20(PopoverWindow popover, FeedSectionLink link, FlipboardActivity activity) {
        this.popover = popover;
        this.link = link;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A null popover is allowed; the section still opens.
        if (this.popover != null) {
            this.popover.dismiss();
        }
        SocialHelper.openSectionInContext(new Section(this.link), this.activity, "sectionLink");
    }
}
