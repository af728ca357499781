/*
 * Builds the Android notification for a group of messages. buildNotification makes a pending
 * intent that opens the URL through FlipboardUrlHandler and loads the optional image. It then maps
 * that bitmap, or null, into an inbox-style notification.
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

import flipboard.app.R;
import flipboard.service.FlipboardUrlHandler;
import flipboard.util.ImageLoader;
import rx.Observable;
import rx.functions.Func1;

import java.util.concurrent.TimeUnit;

/**
 * One notification standing for all the messages of a type (followers, shared with you, ...):
 * the title counts them and the inbox style lists one line per message. The notification type is
 * its id, so a new message of the type replaces the shown notification.
 */
public final class GroupNotification extends BaseNotification {
	private final String url;
	private final String imageUrl;
	private final String title;
	private final String[] texts;
	private final Bundle usage;

	public GroupNotification(int type, String url, String title, String[] texts, Bundle usage) {
		// With no image URL, the notification gets no large icon image.
		this(type, url, null, title, texts, usage);
	}

	public GroupNotification(int type, String url, String imageUrl, String title, String[] texts, Bundle usage) {
		super(type);
		this.url = url;
		this.imageUrl = imageUrl;
		this.title = title;
		this.texts = texts;
		this.usage = usage;
	}

	@Override
	protected final Observable<Notification> buildNotification(final Context context) {
		Intent intent = new Intent(context, FlipboardUrlHandler.class);
		intent.putExtra("extra_notification_usage", usage);
		intent.putExtra("extra_notification_id", id);
		if (url != null) {
			intent.setData(Uri.parse(url));
		}
		// The request code is the id, and FLAG_CANCEL_CURRENT replaces an earlier pending intent
		// with the same id, so a tap carries this group's URL and extras rather than stale ones.
		final PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Observable<Bitmap> image;
		if (imageUrl != null) {
			// Loads a 300 by 300 center-cropped bitmap and waits at most 30 seconds; on an error,
			// bitmapErrorHandler supplies the value emitted.
			image = ImageLoader.with(context)
					.load(imageUrl)
					.centerCrop()
					.asBitmap(300, 300)
					.timeout(30, TimeUnit.SECONDS)
					.onErrorReturn(bitmapErrorHandler);
		} else {
			// Emits one null so the map below still runs once and sets no large icon.
			image = Observable.just((Bitmap) null);
		}
		return image.map(new Func1<Bitmap, Notification>() {
			@Override
			public Notification call(Bitmap bitmap) {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setContentIntent(pendingIntent);
				builder.setSmallIcon(R.drawable.flipboard_status_bar);
				builder.setColor(context.getResources().getColor(R.color.brand_red));
				builder.setLargeIcon(bitmap);
				builder.setWhen(System.currentTimeMillis());
				builder.setContentTitle(title);
				builder.setTicker(title);
				NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle(builder);
				style.setBigContentTitle(title);
				// With three texts, the last one is the collapsed text, the number is 3 and the
				// inbox shows three lines; with none, only the title shows.
				if (texts != null && texts.length > 0) {
					builder.setContentText(texts[texts.length - 1]);
					builder.setNumber(texts.length);
					for (String text : texts) {
						style.addLine(text);
					}
				}
				Notification notification = builder.build();
				// Dismisses the notification when the user taps it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				return notification;
			}
		});
	}
}
