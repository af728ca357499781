/*
 * Defines the shared lifecycle of the app's notifications. Subclasses supply buildNotification as
 * an Observable, prepareNotification copies deleteIntent onto each emitted notification, and show
 * subscribes and posts the result with NotificationManager under id. Null notifications are
 * skipped, and a SecurityException from posting is reported at INFO severity instead of
 * propagating. cancel removes any notification by id, and bitmapErrorHandler lets subclasses turn
 * failed image loads into a null bitmap.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import rx.Observable;
import rx.functions.Func1;

public abstract class BaseNotification {
    public static final Log log = Log.get("notification");
	public static int defaultId = 7;
	/**
	 * Used both to post and to cancel; posting again with the same id replaces the earlier
	 * notification.
	 */
	public int id;

	/**
	 * Copied onto every built notification so it fires when the user dismisses it; null leaves
	 * none.
	 */
	public PendingIntent deleteIntent;

	public BaseNotification(int id) {
		this.id = id;
	}

	public final Observable<Notification> prepareNotification(final Context context) {
		return buildNotification(context).map(new Func1<Notification, Notification>() {
			@Override
			public Notification call(Notification notification) {
				if (notification != null) {
					notification.deleteIntent = deleteIntent;
				}
				return notification;
			}
		});
	}

	public void show(final Context context) {
		// Building starts only on this subscription, and posting happens in onNext on whichever
		// thread the build emits.
		this.prepareNotification(context).subscribe(new SimpleSubscriber<Notification>() {
						 @Override
						 public void onNext(Notification notification) {
							 if (notification != null) {
								 NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
								 try {
									 nm.notify(id, notification);
								 } catch (SecurityException e) {
									 FlipboardUtil.reportError(new RuntimeException(e), FlipboardUtil.ErrorSeverity.INFO,
											 notification.toString());
								 }
							 }
						 }
					 }
		);
	}

	public static void cancel(Context context, int notificationId) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationId);
	}

    protected abstract Observable<Notification> buildNotification(Context context);

    /**
     * Turns a failed image load into null so subclasses still build a notification without a
     * picture; the stack trace is printed only in debug builds.
     */
    protected static final Func1<Throwable, ? extends Bitmap> bitmapErrorHandler = new Func1<Throwable, Bitmap>() {
        @Override
        public Bitmap call(Throwable throwable) {
            if (FlipboardManager.instance.isDebug) {
                throwable.printStackTrace();
            }
            return null;
        }
    };

}
