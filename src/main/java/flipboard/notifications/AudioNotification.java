/*
 * Builds the media-control notification for an audio track. It first loads the track's artwork, or
 * a bundled default, as an Observable. A map step then fills a compact and an expanded custom
 * layout with title, artist, artwork and buttons whose PendingIntents send commands to
 * MediaPlayerService. The play/pause button follows the playing flag given to the constructor, and
 * the small scaled artwork is stored in the public artwork field on each build. Nothing is posted
 * here: BaseNotification.show subscribes to the returned Observable and posts the notification it
 * emits.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import flipboard.activities.AudioPlayerActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.AudioStream;
import flipboard.service.audio.MediaPlayerService;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.util.ImageLoader;
import rx.Observable;
import rx.functions.Func1;

import java.util.concurrent.TimeUnit;

public final class AudioNotification extends BaseNotification {

    AudioStream track;
    /**
     * Compact-size copy of the artwork from the latest build, assigned inside the map step, so it
     * stays null until the artwork Observable has emitted once.
     */
    public Bitmap artwork;
    boolean showTicker;
    boolean playing;

    public AudioNotification(boolean showTicker, AudioStream track, boolean playing) {
        // Fixed id 3, so each audio notification posted through show replaces the one already
        // shown under that id.
        super(3);
        this.showTicker = showTicker;
        this.track = track;
        this.playing = playing;
    }

    @Override
    protected final Observable<Notification> buildNotification(final Context context) {
        // Reports whether building runs on the main thread; logs null when
        // FlipboardManager.instance is not yet set.
        log.debug("buildAndStartNOtification running on UI Thread ? %s", FlipboardManager.instance != null ? FlipboardManager.instance.isOnMainThread() : null);
        Intent intent = new Intent(context, AudioPlayerActivity.class);
        intent.putExtra("extra_notification_id", id);
        // Request code 0 with FLAG_CANCEL_CURRENT makes each build discard the earlier content
        // PendingIntent, so the tap always delivers the current id extra.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // With artist "A" and title "B" this gives "A - B"; with no artist it is just the title.
        final String text = track.artist != null ? track.artist + " - " + track.title : track.title;
        final int smallSize = DisplayUtil.dpToPx(70.0f, context);
        final int largeSize = DisplayUtil.dpToPx(125.0f, context);
        Observable<Bitmap> artworkObservable;
        // With a URL the load is capped at 5 seconds, and any failure, the timeout included,
        // becomes the default artwork, so the map step always gets a bitmap; without a URL the
        // default is emitted at once.
        if (track.imageUrl != null) {
            artworkObservable = ImageLoader.with(context)
                    .load(track.imageUrl)
                    .asBitmap(largeSize, largeSize)
                    .timeout(5, TimeUnit.SECONDS)
                    .onErrorReturn(new Func1<Throwable, Bitmap>() {
                        @Override
                        public Bitmap call(Throwable throwable) {
                            return BitmapFactory.decodeResource(context.getResources(), R.drawable.audio_album_artwork_default);
                        }
                    });
        } else {
            artworkObservable = Observable.just(BitmapFactory.decodeResource(context.getResources(), R.drawable.audio_album_artwork_default));
        }
        // The builder is filled only when the artwork arrives, so all of this runs on whichever
        // thread emits the bitmap.
        return artworkObservable.map(new Func1<Bitmap, Notification>() {
            @Override
            public Notification call(Bitmap bitmap) {
                builder.setContentIntent(pendingIntent);
                builder.setSmallIcon(R.drawable.flipboard_status_bar);
                builder.setColor(context.getResources().getColor(R.color.brand_red));
                builder.setWhen(System.currentTimeMillis());
                if (showTicker) {
                    builder.setTicker(text);
                }
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
                // Expanded text is the title line, a blank line, then the description when it is
                // non-empty, e.g. "A - B\n\nLive set"; otherwise only the title line.
                style.bigText(track.description != null && track.description.length() > 0 ? Format.format("%s\n\n%s", text, track.description) : text);

                Intent pauseIntent = new Intent(context, MediaPlayerService.class);
                pauseIntent.putExtra("audio_action", 1001);
                // These service intents differ only in their extra, which PendingIntent matching
                // ignores, so each action needs its own request code; with a shared code they
                // would resolve to one PendingIntent, FLAG_UPDATE_CURRENT would overwrite its
                // extra, and every button would send the last action.
                PendingIntent pendingPauseIntent = PendingIntent.getService(context, 62234, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent playIntent = new Intent(context, MediaPlayerService.class);
                playIntent.putExtra("audio_action", 1004);
                PendingIntent pendingPlayIntent = PendingIntent.getService(context, 62237, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                Intent nextIntent = new Intent(context, MediaPlayerService.class);
                nextIntent.putExtra("audio_action", 1002);
                PendingIntent pendingNextIntent = PendingIntent.getService(context, 62235, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent previousIntent = new Intent(context, MediaPlayerService.class);
                previousIntent.putExtra("audio_action", 1003);
                PendingIntent pendingPreviousIntent = PendingIntent.getService(context, 62236, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent stopIntent = new Intent(context, MediaPlayerService.class);
                stopIntent.putExtra("audio_action", 1005);
                PendingIntent pendingStopIntent = PendingIntent.getService(context, 62238, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent modeIntent = new Intent(context, MediaPlayerService.class);
                modeIntent.putExtra("audio_action", 1006);
                PendingIntent pendingModeIntent = PendingIntent.getService(context, 62239, modeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                RemoteViews smallRemoteView = new RemoteViews(context.getPackageName(), R.layout.music_controls_notification_small);
                RemoteViews bigRemoteView = new RemoteViews(context.getPackageName(), R.layout.music_controls_notification);

                // The source bitmap is scaled twice without filtering, to smallSize for the
                // compact layout and the artwork field, and to largeSize for the expanded layout.
                artwork = Bitmap.createScaledBitmap(bitmap, smallSize, smallSize, false);
                smallRemoteView.setImageViewBitmap(R.id.image, artwork);

                bitmap = Bitmap.createScaledBitmap(bitmap, largeSize, largeSize, false);
                bigRemoteView.setImageViewBitmap(R.id.image, bitmap);

                // Before Lollipop the special button in the expanded layout is tinted opaque white
                // through a reflective setColorFilter call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    bigRemoteView.setInt(R.id.notification_button_special, "setColorFilter", 0xFFFFFFFF);
                }

                RemoteViews[] remoteViews = {smallRemoteView, bigRemoteView};
                // Both layouts get identical text, button actions and descriptions; a missing
                // title or artist is shown as empty text.
                for (RemoteViews remoteView : remoteViews) {

                remoteView.setTextViewText(R.id.title, track.title != null ? track.title : "");
                remoteView.setTextViewText(R.id.content, track.artist != null ? track.artist : "");

                remoteView.setOnClickPendingIntent(R.id.close, pendingStopIntent);
                remoteView.setOnClickPendingIntent(R.id.notification_button_previous, pendingPreviousIntent);
                // While playing, the button shows the pause icon and sends the pause action;
                // otherwise it shows the play icon and sends the play action.
                remoteView.setOnClickPendingIntent(R.id.notification_button_play_pause, playing ? pendingPauseIntent : pendingPlayIntent);
                remoteView.setImageViewResource(R.id.notification_button_play_pause, playing ? R.drawable.audio_pause : R.drawable.audio_play_arrow);
                remoteView.setOnClickPendingIntent(R.id.notification_button_next, pendingNextIntent);
                remoteView.setOnClickPendingIntent(R.id.notification_button_special, pendingModeIntent);
                    // RemoteViews.setContentDescription exists only from API 15, so older versions
                    // set the description through the reflective setCharSequence call.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        remoteView.setContentDescription(R.id.notification_button_play_pause, context.getString(playing ? R.string.pause_button : R.string.play_button));
                    } else {
                        remoteView.setCharSequence(R.id.notification_button_play_pause, "setContentDescription", context.getString(playing ? R.string.pause_button : R.string.play_button));
                    }
                }

                // The compact layout is the normal content; the expanded layout goes into
                // bigContentView only on API 16 and up, where that field exists.
                builder.setContent(smallRemoteView);
                Notification notification = builder.build();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification.bigContentView = bigRemoteView;
                }
                return notification;
            }
        });
    }
}
