/*
 * Receives GCM callbacks for the app. Registration (b) logs the new token, hands it with the
 * current user to GcmPushServiceManager for upload, and notifies HelpshiftHelper. onMessage lets
 * Helpshift consume its own pushes, parses the rest from intent extras with parseMessage, logs
 * receipt, drops muted, empty or wrongly addressed messages, and builds a notification. Grouped
 * messages are merged with a per-type list held in NotificationHelper's cache and shown together,
 * and the list is written back so the next message of that type extends it.
 */
package flipboard.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;

import flipboard.abtest.Experiments;
import flipboard.json.JsonUtils;
import flipboard.model.NotificationMessage;
import flipboard.notifications.BaseNotification;
import flipboard.notifications.BigPictureNotification;
import flipboard.notifications.ClearNotificationReceiver;
import flipboard.notifications.GroupNotification;
import flipboard.notifications.NotificationMessageListType;
import flipboard.notifications.LargeIconNotification;
import flipboard.notifications.NotificationHelper;
import flipboard.notifications.ScheduledNotification;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.HelpshiftHelper;
import flipboard.util.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FlipboardGCMIntentService extends GCMBaseIntentService {

    public static Log log = Log.get("gcm");

    public FlipboardGCMIntentService() {
        // The sender ID is read from FlipboardManager's config each time the service is
        // constructed.
        super(FlipboardManager.instance.getConfigSetting().GoogleNotificationSenderID);
    }

    @Override
    protected final void onRegistered(Context context, String registrationId) {
        log.info("Device registered: %s", registrationId);
        // Null or empty ids are only logged; nothing is uploaded or announced.
        if (registrationId != null && registrationId.length() > 0) {
            GcmPushServiceManager pm = GcmPushServiceManager.getInstance();
            // getInstance returns null when the push registrar is not a GcmPushServiceManager; the
            // server upload is then skipped, but HelpshiftHelper is still notified.
            if (pm != null) {
                pm.registerOnServer(registrationId, FlipboardManager.instance.currentUser);
            }

            HelpshiftHelper.notifyGcmRegistered(this);
        }
    }

    @Override
    protected final void onUnregistered(Context context, String registrationId) {
        // Unregistration is only logged; server state is not changed here.
        log.info("Device unregistered: %s", registrationId);
    }

    @Override
    protected final void onMessage(Context context, Intent intent) {
        // Pushes that HelpshiftHelper handles end here, before parsing and before the receipt
        // usage event.
        if (HelpshiftHelper.handlePushMessage(this, intent)) {
            return;
        }

        NotificationMessage message = parseMessage(intent);
        log.info("Received message (uid=%s): %s [%s]", message.uid, message, message.actionURL);
        String actionURL = message.actionURL;
        String usageEventType = message.usage_event_type;
        // The receipt event is submitted for every remaining message, including those dropped
        // below.
        UsageEvent.create(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message)
        .set(UsageEvent.CommonEventData.method, "received")
        .set(UsageEvent.CommonEventData.url, actionURL)
        .set(UsageEvent.CommonEventData.type, usageEventType)
        .submit();
        // Messages from a muted actor are logged as dropped and never shown.
        if (message.group.actor != null && message.group.actor.isMuted()) {
            NotificationHelper.logDroppedEvent("muted", message.actionURL, message.usage_event_type);
            return;
        }
        User user = FlipboardManager.instance.currentUser;

        // display notification
        int notificationType = 0;
        // Only the text "true", in any letter case, bypasses the uid check.
        boolean ignoreUid = message.ignoreUid != null && message.ignoreUid.equalsIgnoreCase("true");
        // A message is shown only if it has content text and either ignores the uid or names the
        // current user; the logged reason prefers "no message", so empty text with a wrong uid
        // logs "no message", while text with uid "7" for user "9" logs "bad uid".
        if (TextUtils.isEmpty(message.getContentText(context))
                || !(ignoreUid || (message.uid != null && message.uid.equals(user.userId)))) {
            NotificationHelper.logDroppedEvent(TextUtils.isEmpty(message.getContentText(context)) ? "no message" : "bad uid", message.actionURL, message.usage_event_type);
            Log.main.warn("unable to display notification: (uid=%s): %s [%s]", message.uid, message, message.actionURL);
            return;
        }

        // The experiment is recorded only when both the experiment and cell ids arrived.
        if (message.flab_experiment_id != null && message.flab_cell_id != null) {
            Experiments.addClientExperiment(message.flab_experiment_id, message.flab_cell_id);
        }

        BaseNotification notification;
        // These extras travel into the notification: the receive time, plus url, usage type and
        // service message id when present.
        Bundle bundle = new Bundle();
        bundle.putLong("timeReceived", System.currentTimeMillis());

        if (message.actionURL != null) {
            bundle.putString(UsageEvent.CommonEventData.url.toString(), message.actionURL);
        }
        if (!TextUtils.isEmpty(message.usage_event_type)) {
            bundle.putString(UsageEvent.CommonEventData.type.toString(), message.usage_event_type);
        }
        if (!TextUtils.isEmpty(message.serviceMsgId)) {
            bundle.putString("service_msg_id", message.serviceMsgId);
        }

        // notificationType selects the cached list and the grouping: followedYou is 1,
        // sharedWithYou 2, other known types stay 0, and every unknown type shares 5.
        if (message.isOfKnownType()) {
            switch (message.group.type) {
                case "followedYou":
                    notificationType = 1;
                    break;
                case "sharedWithYou":
                    notificationType = 2;
                    break;
            }
        } else {
            notificationType = 5;
        }

        Type t = new NotificationMessageListType().getType();
        // this is the list we want to display
        List<NotificationMessage> messageList = NotificationHelper.getCache().get(NotificationHelper.notificationTag(notificationType), t);
        // With no cached list yet, as for the first message of a type, an empty one is started.
        if (messageList == null)
            messageList = new ArrayList<>();

        // Known types are always grouped: the new message joins the cached ones, and one
        // GroupNotification shows them all.
        if (message.isOfKnownType()) {
            messageList.add(message);

            String smallImage = null;
            // With one message the actor's image becomes the small image; with more, smallImage
            // stays null, the bundle's usage type becomes the group type, and the group display is
            // logged.
            if (messageList.size() == 1) {
                smallImage = message.group.actor.image;
            } else {
                // log group notification events
                bundle.putString(UsageEvent.CommonEventData.type.toString(), message.group.type);
                NotificationHelper.logDisplayGroupEvent(messageList.size(), message.group.type);
            }
            bundle.putInt(UsageEvent.CommonEventData.number_items.toString(), messageList.size());
            String title = NotificationHelper.buildTitle(context, notificationType, messageList);
            String[] texts = NotificationHelper.getContentTexts(context, messageList);
            notification = new GroupNotification(notificationType, message.actionURL, smallImage, title, texts, bundle);
        } else {
            // Unknown types with a URL get a standalone notification with a fresh id from
            // defaultId++; the message is not added to messageList, so the cache write at the end
            // stores that list unchanged.
            if (!TextUtils.isEmpty(message.actionURL)) {
                // A large image selects the big-picture style; otherwise the large-icon style is
                // built with the small image.
                if (message.largeImage != null) {
                    notification = new BigPictureNotification(BaseNotification.defaultId++, message.getContentTitle(context),
                            message.getContentText(context), message.actionURL, message.largeImage, message.dateSent, message.pinnedItemId, bundle);
                } else {
                    notification = new LargeIconNotification(BaseNotification.defaultId++, message.getContentTitle(context),
                            message.getContentText(context), message.actionURL, message.smallImage, message.dateSent, message.pinnedItemId, bundle);
                }
                // expireAt is 0 when absent or unparseable, so only a positive value wraps the
                // notification.
                if (message.expireAt > 0) {
                    // a message with an expiration time is shown as a scheduled notification
                    notification = new ScheduledNotification(notification, message.expireAt);
                }
            } else {
                // Unknown types without a URL are grouped under type 5 and pass notificationType
                // where the standalone path passes a fresh id.
                messageList.add(message);
                bundle.putInt(UsageEvent.CommonEventData.number_items.toString(), messageList.size());
                if (messageList.size() == 1) {
                    if (message.largeImage != null) {
                        notification = new BigPictureNotification(notificationType, message.getContentTitle(context),
                                NotificationHelper.buildTitle(context, notificationType, messageList), message.actionURL, message.largeImage, message.dateSent, message.pinnedItemId, bundle);
                    } else {
                        notification = new LargeIconNotification(notificationType, message.getContentTitle(context),
                                NotificationHelper.buildTitle(context, notificationType, messageList), message.actionURL, message.smallImage, message.dateSent, message.pinnedItemId, bundle);
                    }
                } else {
                    String[] texts = NotificationHelper.getContentTexts(context, messageList);
                    String title = NotificationHelper.buildTitle(context, notificationType, messageList);
                    notification = new GroupNotification(notificationType, message.actionURL, title, texts, bundle);
                    // log group notification events
                    bundle.putString(UsageEvent.CommonEventData.type.toString(), message.group.type);
                    NotificationHelper.logDisplayGroupEvent(messageList.size(), message.group.type);
                }
            }
        }

        // Dismissing the notification broadcasts its id to ClearNotificationReceiver;
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before this one is
        // created.
        Intent clearIntent = new Intent(context, ClearNotificationReceiver.class);
        clearIntent.putExtra("extra_clear_id", notification.id);
        notification.deleteIntent = PendingIntent.getBroadcast(context, notification.id, clearIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.show(context);
        // The list is saved after showing, under the same tag it was read from, so the next
        // message of this type finds it.
        NotificationHelper.cache.put(NotificationHelper.notificationTag(notificationType), messageList);
    }

    @Override
    public final void onError(Context context, String errorId) {
        // Errors are only logged here.
        log.warning("Received error: " + errorId);
    }

    @Override
    protected final boolean onRecoverableError(Context context, String errorId) {
        log.warning("Received recoverable error: " + errorId);
        // The base class's answer is returned unchanged after logging.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Copies the string extras into a new NotificationMessage; missing ones stay null.
     */
    private static NotificationMessage parseMessage(Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.uid = intent.getStringExtra("uid");
        message.title = intent.getStringExtra("title");
        message.alert = intent.getStringExtra("alert");
        message.actionURL = intent.getStringExtra("actionURL");
        message.ignoreUid = intent.getStringExtra("ignoreUid");
        message.smallImage = intent.getStringExtra("smallImage");
        message.largeImage = intent.getStringExtra("largeImage");
        long dateSent = 0;
        try {
            // A missing or non-numeric value makes parseLong throw NumberFormatException, which
            // leaves 0 and logs a warning; expireAt below behaves the same way.
            dateSent = Long.parseLong(intent.getStringExtra("dateSent"));
        } catch (NumberFormatException e) {
            Log.main.warn("%-e", e);
        }
        message.dateSent = dateSent;
        message.usage_event_type = intent.getStringExtra("usage_event_type");
        message.flab_cell_id = intent.getStringExtra("flab_cell_id");
        message.flab_experiment_id = intent.getStringExtra("flab_experiment_id");
        message.pinnedItemId = intent.getStringExtra("pinnedItemId");
        long expireAt = 0;
        try {
            expireAt = Long.parseLong(intent.getStringExtra("expireAt"));
        } catch (NumberFormatException e) {
            Log.main.warn("%-e", e);
        }
        message.expireAt = expireAt;
        String group = intent.getStringExtra("group");
        // group holds JSON; when it is absent or fails to parse, message.group stays as
        // NotificationMessage created it.
        if (group != null) {
            NotificationMessage.Group grp = JsonUtils.fromJson(group, NotificationMessage.Group.class);
            if (grp != null) {
                message.group = grp;
            }
        }
        return message;
    }
}
