/*
 * Builds a fixed reminder notification with id 4 that reopens the first-launch flow at start page
 * 1, marked as coming from the reminder. Everything is built synchronously, including the bundled
 * big picture, and wrapped in Observable.just, so show posts it as soon as it subscribes. Tapping
 * the notification dismisses it.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.NavigationHelper;
import rx.Observable;

public final class FirstLaunchReminderNotification extends BaseNotification {
    public FirstLaunchReminderNotification() {
        super(4);
    }

    @Override
    protected final Observable<Notification> buildNotification(final Context context) {
        final String reminderMessage = context.getResources().getString(R.string.first_launch_reminder_message);
        // Debug builds append " beta" to the title.
        final String reminderTitle = context.getResources().getString(R.string.first_launch_reminder_title) +
                (FlipboardManager.instance.isDebug ? " beta" : "");

        Intent intent = NavigationHelper.firstLaunchIntent(context);
        intent.putExtra("extra_first_launch_start_page", 1);
        intent.putExtra("extra_from_reminder_notification", true);
        intent.putExtra("extra_notification_id", id);
        // The request code is the id, and FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
        // for it, so the extras set above are always current.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.flipboard_status_bar);
        builder.setColor(context.getResources().getColor(R.color.brand_red));
        builder.setContentTitle(reminderTitle);
        builder.setContentText(reminderMessage);
        // Reposting while the notification is still shown does not alert again; lights blink
        // white, 800 ms on and 1200 ms off.
        builder.setOnlyAlertOnce(true);
        builder.setLights(0xFFFFFFFF, 800, 1200);
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(builder);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.first_launch_reminder);
        style.bigPicture(bitmap);
        style.setSummaryText(reminderMessage);
        builder.setTicker(reminderMessage);
        Notification notification = builder.build();
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return Observable.just(notification);
    }
}
