/*
 * Posts a system notification for a freshly saved image file, taking the File that ImageDownloader
 * returned. Tapping the notification opens the file in an image viewer, and its share action sends
 * the file. The notification shows the full image and a square thumbnail made by
 * ImageSaver.createThumbnail.
 */
package flipboard.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;

import java.io.File;

import rx.functions.Action1;

final class SaveNotifier implements Action1 {
  final FlipboardActivity activity;
  SaveNotifier(FlipboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void call(Object obj) {
    File file = (File) obj;
    // The same file Uri feeds both the view intent and the share intent's stream extra.
    Uri uri = Uri.fromFile(file);
    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
    viewIntent.setDataAndType(uri, "image/*");
    PendingIntent viewPendingIntent = PendingIntent.getActivity(activity, 0, viewIntent, 0);
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("image/*");
    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    PendingIntent sharePendingIntent = PendingIntent.getActivity(activity, 0, shareIntent, 0);

    // The whole file is decoded into memory, and createThumbnail reads its width and height, so
    // the file must decode to a bitmap.
    Bitmap bContent = BitmapFactory.decodeFile(file.getAbsolutePath());
    NotificationCompat.Builder builder = new NotificationCompat.Builder(activity)
        .setContentIntent(viewPendingIntent)
        .setAutoCancel(true)
        .setContentTitle(activity.getString(flipboard.app.R.string.save_image_success))
        .addAction(flipboard.app.R.drawable.abc_ic_menu_share_mtrl_alpha, activity.getString(flipboard.app.R.string.share_button), sharePendingIntent)
        .setSmallIcon(flipboard.app.R.drawable.flipboard_status_bar)
        .setColor(activity.getResources().getColor(flipboard.app.R.color.brand_red));

    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
    Bitmap thumbnail = ImageSaver.createThumbnail(bContent);
    style.bigLargeIcon(thumbnail);
    style.bigPicture(bContent);
    builder.setStyle(style);

    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    // The fixed notification id means each new save replaces the previous save's notification
    // instead of adding another one.
    notificationManager.notify(522592, builder.build());
  }
}
