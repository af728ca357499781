/*
 * Click handler for a compose choice in a dialog. It ignores which button was pressed and calls
 * SocialHelper.openCompose with the item, activity, section and nav source captured when the
 * choice was built.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelper$16 implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final FeedItem item;
    final String navFrom;
    final Section section;

    SocialHelper$16(FeedItem item, FlipboardActivity activity, Section section, String navFrom) {
        this.item = item;
        this.activity = activity;
        this.section = section;
        this.navFrom = navFrom;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SocialHelper.openCompose(this.item, this.activity, this.section, this.navFrom);
    }
}
