/*
 * Static helpers shared by the push-notification code. They provide a lazily created, file-backed
 * key-value cache whose entries are keyed by notificationTag, and a dismissal that clears both the
 * cache entry and the shown notification. They also build titles and texts for grouped messages
 * and submit usage events for dropped or grouped pushes.
 */
package flipboard.notifications;

import android.content.Context;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.json.FileJsonStore;
import flipboard.model.NotificationMessage;
import flipboard.toolbox.cache.FileStore;
import flipboard.toolbox.cache.KeyValueStore;
import flipboard.toolbox.usage.UsageEvent;

import java.util.List;

public final class NotificationHelper {

    /**
     * Public and static, so it can be replaced from outside; getCache builds a new one only when
     * it is null.
     */
    public static KeyValueStore cache;

    public static void dismiss(Context context, int notificationId) {
        // The cache entry is removed before the notification is cancelled, so both are cleared
        // together; id 5 removes the key "notification_5".
        getCache().remove(notificationTag(notificationId));
        BaseNotification.cancel(context, notificationId);
    }

    public static String notificationTag(int notificationId) {
        return "notification_" + notificationId;
    }

    public static KeyValueStore getCache() {
        if (cache == null) {
            // Backed by files in the application's cache directory.
            cache = new FileStore(FlipboardApplication.instance.getCacheDir(), new FileJsonStore());
        }
        return cache;
    }

    /**
     * One message uses that message's own text. For types 1 and 2, two messages name both actors,
     * and three or more name the first actor plus the count of the others (4 messages give the
     * first name and 3). Type 5 with more than one message shows the total. Any other type returns
     * null. An empty list for types 1 or 2 reaches get(0) and throws, and type 5 formats a count
     * of 0.
     */
    public static String buildTitle(Context context, int type, List<NotificationMessage> messages) {
        String title = null;
        switch (type) {
            case 1:
                switch (messages.size()) {
                    case 1:
                        title = messages.get(0).getContentText(context);
                        break;
                    case 2:
                        title = context.getString(R.string.notification_title_followed_two, messages.get(0).group.actor.name, messages.get(1).group.actor.name);
                        break;
                    default:
                        title = context.getString(R.string.notification_title_followed_multiple, messages.get(0).group.actor.name, messages.size() - 1);
                }
                break;
            case 2:
                switch (messages.size()) {
                    case 1:
                        title = messages.get(0).getContentText(context);
                        break;
                    case 2:
                        title = context.getString(R.string.notification_title_shared_two, messages.get(0).group.actor.name, messages.get(1).group.actor.name);
                        break;
                    default:
                        title = context.getString(R.string.notification_title_shared_multiple, messages.get(0).group.actor.name, messages.size() - 1);
                }
                break;
            case 5:
                switch (messages.size()) {
                    case 1:
                        title = messages.get(0).getContentText(context);
                        break;
                    default:
                        title = context.getString(R.string.number_new_notifications, messages.size());
                }
        }
        return title;
    }

    /**
     * Returns one text per message in list order; an empty list gives an empty array.
     */
    public static String[] getContentTexts(Context context, List<NotificationMessage> notificationMessages) {
        String[] contentTexts = new String[notificationMessages.size()];
        for (int i = 0; i < notificationMessages.size(); i++) {
            contentTexts[i] = notificationMessages.get(i).getContentText(context);
        }
        return contentTexts;
    }

    /**
     * Submits a push_message event with method "dropped" for a push that was not shown.
     */
    public static void logDroppedEvent(String type, String url, String itemType) {
        UsageEvent.create(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message)
                .set(UsageEvent.CommonEventData.method, "dropped")
                .set(UsageEvent.CommonEventData.url, url)
                .set(UsageEvent.CommonEventData.type, type)
                .set(UsageEvent.CommonEventData.item_type, itemType)
                .submit();
    }

    /**
     * Submits a push_message event with method "display_group" and the number of grouped items.
     */
    public static void logDisplayGroupEvent(int count, String type) {
        UsageEvent.create(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message)
                .set(UsageEvent.CommonEventData.method, "display_group")
                .set(UsageEvent.CommonEventData.number_items, count)
                .set(UsageEvent.CommonEventData.type, type)
                .submit();
    }

}
