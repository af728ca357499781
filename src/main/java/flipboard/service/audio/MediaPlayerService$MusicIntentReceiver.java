/*
 * Routes two system broadcasts to the running MediaPlayerService through its static instance
 * field. The noisy-audio broadcast pauses playback. Media-button broadcasts are mapped by key code
 * to next, previous, pause, resume or the service's shared media-button handler. When no instance
 * is set, the intent is only logged.
 */
package flipboard.service.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaPlayerService$MusicIntentReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        MediaPlayerService.log.debug("intent received %s - %s - %s", intent, intent.getExtras(), intent.getAction());
        // These are two separate checks rather than an else-if, but an intent carries one action,
        // so at most one branch runs.
        if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction()))
        {
            // The instance is null when no service is alive, and the broadcast is then dropped
            // after logging.
            if (MediaPlayerService.instance != null)
            {
                MediaPlayerService.instance.pauseWithReason("audioBecomingNoisy", true);
            }
        }
        if ("android.intent.action.MEDIA_BUTTON".equals(intent.getAction()))
        {
            if (MediaPlayerService.instance != null)
            {
                // The pressed key arrives as a parcelable KeyEvent extra on the media-button
                // intent.
                KeyEvent event = intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                MediaPlayerService.log.debug("key event %s", event);
                // Only key releases act, so one press, which arrives as a down event and an up
                // event, triggers one command instead of two.
                if (event.getAction() == KeyEvent.ACTION_UP)
                {
                    // Key codes not listed below fall through the switch and are ignored.
                    switch (event.getKeyCode())
                    {
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            MediaPlayerService.log.debug("media button KEYCODE_MEDIA_NEXT");
                            // A first argument of true steps forward; the previous-track case
                            // below passes false to the same method.
                            MediaPlayerService.instance.playNext(true, false, "mediaButtonNext");
                            break;
                        // The headset hook and play/pause keys both go through handleMediaButton
                        // with the service and a reason tag, so their shared behavior lives there
                        // rather than here.
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            MediaPlayerService.log.debug("media button KEYCODE_HEADSETHOOK");
                            MediaPlayerService.handleMediaButton(MediaPlayerService.instance, "headSetHook");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            MediaPlayerService.log.debug("media button KEYCODE_MEDIA_PREVIOUS");
                            MediaPlayerService.instance.playNext(false, false, "mediaButtonPrevious");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            MediaPlayerService.log.debug("media button KEYCODE_MEDIA_STOP");
                            MediaPlayerService.instance.pauseWithReason("mediaButtonStop", true);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            MediaPlayerService.log.debug("media button KEYCODE_MEDIA_PLAY_PAUSE");
                            MediaPlayerService.handleMediaButton(MediaPlayerService.instance, "mediaButtonPlayPause");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            MediaPlayerService.log.debug("media button KEYCODE_MEDIA_PLAY");
                            MediaPlayerService.instance.resumeWithReason("mediaButtonPlay");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            MediaPlayerService.log.debug("media button KEYCODE_MEDIA_PAUSE");
                            MediaPlayerService.instance.pauseWithReason("mediaButtonPause", true);
                            break;
                    }
                }
            }
        }
    }
}
