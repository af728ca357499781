/*
 * Feeds the notifications ListView from a flat list of NotificationListItem rows, which
 * NotificationsFragment replaces wholesale and then signals with notifyDataSetChanged. Each row's
 * type code is also its Android view type, so a recycled view is only handed back for a row of the
 * same kind. Headers, the loading row and the shared-with-you entry are simple inflated layouts,
 * while feed rows are bound through a NotificationViewHolder stored as the view's tag.
 */
package flipboard.gui.notifications;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.TextHost;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ColorUtils;
import flipboard.util.ImageLoader;
import flipboard.util.NavigationHelper;
import flipboard.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

final class NotificationsAdapter extends BaseAdapter {
    /**
     * The fragment owns this list and replaces it on the main thread; positions index straight
     * into it.
     */
    List<NotificationListItem> items = new ArrayList<>();

    Context context;

    public NotificationsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    public final NotificationListItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Row ids are just positions, so they do not stay stable across rebuilds.
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        return getItemAt(position).type;
    }

    @Override
    public final int getViewTypeCount() {
        // Must cover every type code from 0 through 3, because getItemViewType returns the type
        // directly and ListView needs every view type to be below this count.
        return 4;
    }

    @Override
    public final boolean isEnabled(int position) {
        int viewType = getItemViewType(position);
        // Headers and the loading row can't be clicked, so only feed rows and the shared-with-you
        // entry reach the fragment's item click handler.
        return viewType == NotificationListItem.TYPE_FEED_ITEM ||
                viewType == NotificationListItem.TYPE_SHARED_WITH_YOU;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View result;
        final NotificationListItem listItem = getItemAt(position);

        if (listItem.type == NotificationListItem.TYPE_HEADER) {
            FLTextView textView = convertView == null ? (FLTextView) LayoutInflater.from(context).inflate(R.layout.content_drawer_row_header, parent, false) : (FLTextView) convertView;
            textView.setText(listItem.text);
            result = textView;
        } else if (listItem.type == NotificationListItem.TYPE_LOAD_MORE) {
            // Binding the loading row is what fetches more: each time this row is drawn and the
            // curator section already has items, the next page is requested.
            Section section = FlipboardManager.instance.currentUser.getCuratorSection();
            if (section.hasItems()) {
                section.loadPageWithKey(true, null, null);
            }
            result = (convertView == null ? LayoutInflater.from(context).inflate(R.layout.content_drawer_row_loading, parent, false) : convertView);
        } else if (listItem.type == NotificationListItem.TYPE_SHARED_WITH_YOU) {
            result = convertView == null ? LayoutInflater.from(context).inflate(R.layout.notifications_shared_with_you_row, parent, false) : convertView;
        } else {
            final NotificationViewHolder holder;
            final FeedItem feedItem = listItem.item;
            if (convertView != null) {
                // Views of this type are only recycled from other feed rows, so the tag is always
                // a holder; the media image is reset so the previous row's picture does not
                // linger.
                holder = (NotificationViewHolder) convertView.getTag();
                holder.mediaImage.reset();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.content_drawer_row_notification, parent, false);
                holder = new NotificationViewHolder();
                holder.authorAvatar = (ImageView) convertView.findViewById(R.id.listview_author_avatar);
                holder.notificationText = (TextHost) convertView.findViewById(R.id.notification_text);
                holder.dateText = (TextHost) convertView.findViewById(R.id.date_text);
                holder.mediaImage = (FLMediaView) convertView.findViewById(R.id.listview_item_image);
                holder.replyContainer = (LinearLayout) convertView.findViewById(R.id.reply_container);
                holder.replyText = (FLTextView) convertView.findViewById(R.id.reply_text);
                holder.replyImage = (ImageView) convertView.findViewById(R.id.reply_image);
                convertView.setTag(holder);
            }

            // Comment notifications show a reply strip with the author's name and a comment icon
            // tinted link blue; every other notification type hides the strip.
            if (feedItem.notificationType.equals("comment")) {
                holder.replyContainer.setVisibility(View.VISIBLE);
                String replyText = String.format(context.getResources().getString(R.string.reply_notification), feedItem.authorDisplayName);
                holder.replyText.setText(replyText);

                Drawable commentDrawable = holder.replyImage.getDrawable();
                ColorUtils.tintDrawable(commentDrawable, context.getResources().getColor(R.color.link_blue));
            } else {
                holder.replyContainer.setVisibility(View.GONE);
            }

            ImageLoader.with(context).circleCrop().placeholder(R.drawable.avatar_default).load(feedItem.authorImage).into(holder.authorAvatar);
            holder.notificationText.setText(feedItem.text);
            // The listener is set on every bind, so a recycled row opens the social card of the
            // item it now shows rather than the one it was created for.
            holder.replyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationHelper.openSocialCard(context, feedItem.id, "notification_list", true);
                }
            });

            long timeInMillis = feedItem.dateCreated * 1000L; // dateCreated is stored in seconds
            CharSequence dateText = TimeFormatter.formatShortTimeAgo(context, timeInMillis, false);
            holder.dateText.setText(dateText);

            // The thumbnail comes from the first referring item; if there are no referring items,
            // or that item has no image URL, the view ends up hidden.
            String imageUrl = null;
            if (feedItem.referredByItems != null && !feedItem.referredByItems.isEmpty()) {
                holder.mediaImage.setVisibility(View.VISIBLE);
                FeedItem firstItem = feedItem.referredByItems.get(0);
                imageUrl = firstItem.getImageUrl();
            }

            if (imageUrl != null) {
                holder.mediaImage.setVisibility(View.VISIBLE);
                ImageLoader.with(context).load(imageUrl).into(holder.mediaImage);
            } else {
                holder.mediaImage.setVisibility(View.GONE);
            }
            result = convertView;
        }
        return result;
    }
}
