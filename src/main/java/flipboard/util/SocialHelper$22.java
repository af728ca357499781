/*
 * Click handler for a mute-user choice. Ignoring which button was pressed, it starts
 * SocialHelper.confirmMuteUser for the captured item and section, with no follow-up listener.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelper$22 implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final FeedItem item;
    final Section section;

    SocialHelper$22(FlipboardActivity activity, Section section, FeedItem item) {
        this.activity = activity;
        this.section = section;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SocialHelper.confirmMuteUser(this.activity, this.section, this.item, null);
    }
}
