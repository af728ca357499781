/*
 * Caches the child views of one inflated notification row so the adapter can rebind a recycled row
 * without repeating findViewById lookups.
 */
package flipboard.gui.notifications;

import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.TextHost;

final class NotificationViewHolder {
    ImageView authorAvatar;
    ImageView replyImage;
    FLTextView replyText;
    LinearLayout replyContainer;
    TextHost dateText;
    FLMediaView mediaImage;
    TextHost notificationText;
}
