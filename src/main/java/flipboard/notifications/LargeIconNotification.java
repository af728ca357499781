/*
 * Builds a notification that opens its URL through FlipboardUrlHandler, shows a square thumbnail
 * as the large icon and lets its text expand. The tap intent carries the usage bundle, the id and
 * the pinned item id. The thumbnail is loaded only when an image URL is set; a missing URL or a
 * failed load both reach the map step as null, and the notification is then built without a large
 * icon.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import flipboard.app.R;
import flipboard.service.FlipboardUrlHandler;
import flipboard.util.ImageLoader;
import rx.Observable;
import rx.functions.Func1;

import java.util.concurrent.TimeUnit;

public final class LargeIconNotification extends BaseNotification {
	final long timeMillis;
	final String text;

	String title;
	private final String imageUrl;
	private final String url;
	private final Bundle usage;
    /**
     * Item ID of the item associated with this notification
     */
    private String pinnedItemId;

	public LargeIconNotification(int id, String title, String text, String url, String imageUrl, long timeMillis, String pinnedItemId, Bundle usage) {
		super(id);
		this.title = title;
		this.text = text;
		this.url = url;
		this.imageUrl = imageUrl;
		this.timeMillis = timeMillis;
		this.pinnedItemId = pinnedItemId;
		this.usage = usage;
	}

	@Override
    protected final Observable<Notification> buildNotification(final Context context) {
        Intent intent = new Intent(context, FlipboardUrlHandler.class);
        intent.putExtra("extra_notification_usage", usage);
        intent.putExtra("extra_notification_id", id);
        intent.putExtra("extra_pinned_item_id", pinnedItemId);
        if (url != null) {
            intent.setData(Uri.parse(url));
        }
        // The request code is the id, so different ids keep separate PendingIntents, while
        // FLAG_CANCEL_CURRENT replaces the one for the same id.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Observable<Bitmap> imageUrl;
		// With a URL, the image is center-cropped to 300x300 under a 30-second timeout, and
		// failures become null; without one, null is emitted at once.
		if (this.imageUrl != null) {
			imageUrl = ImageLoader.with(context)
					.load(this.imageUrl)
                    .centerCrop()
					.asBitmap(300, 300)
					.timeout(30, TimeUnit.SECONDS)
					.onErrorReturn(bitmapErrorHandler);
		} else {
			imageUrl = Observable.just((Bitmap) null);
		}
		return imageUrl.map(new Func1<Bitmap, Notification>() {
			@Override
			public Notification call(Bitmap bitmap) {
                builder.setContentIntent(pendingIntent);
                builder.setSmallIcon(R.drawable.flipboard_status_bar);
                builder.setColor(context.getResources().getColor(R.color.brand_red));
				// A null bitmap leaves the notification without a large icon.
				builder.setLargeIcon(bitmap);

				long when;
				// A positive timeMillis is taken as seconds, e.g. 90 becomes 90000 ms; zero or
				// negative uses the current time.
				if (timeMillis > 0) {
					when = timeMillis * DateUtils.SECOND_IN_MILLIS;
				} else {
					when = System.currentTimeMillis();
				}
				builder.setWhen(when);
				builder.setContentTitle(title);
				builder.setContentText(text);

				// BigTextStyle lets text longer than one line show in full when the notification
				// is expanded.
				NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
				style.bigText(text);
				builder.setTicker(text);
                Notification notification = builder.build();
                // Auto-cancel removes the notification once it is tapped.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                return notification;
            }
        });
	}
}
