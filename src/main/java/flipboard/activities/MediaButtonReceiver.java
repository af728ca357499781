/*
 * Logs media button broadcasts for debugging. It acts only on the MEDIA_BUTTON action while
 * MediaPlayerService.instance exists. It reads the KeyEvent extra and writes a debug line naming
 * the matched key code, as shown in each message. Every branch, including unknown codes, returns
 * without doing anything else, so no playback is changed here.
 */
package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import flipboard.service.audio.MediaPlayerService;
import flipboard.util.Log;

public class MediaButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.main.debug("intent received %s", intent);
        // Any other action, or no running service instance, is ignored after the first log line.
        if ("android.intent.action.MEDIA_BUTTON".equals(intent.getAction()) && MediaPlayerService.instance != null) {
            KeyEvent event = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    Log.main.debug("media button KEYCODE_MEDIA_PLAY_PAUSE");
                    return;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    Log.main.debug("media button KEYCODE_MEDIA_STOP");
                    return;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Log.main.debug("media button KEYCODE_MEDIA_NEXT");
                    return;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Log.main.debug("media button KEYCODE_MEDIA_PREVIOUS");
                    return;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Log.main.debug("media button KEYCODE_MEDIA_PLAY");
                    return;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Log.main.debug("media button KEYCODE_MEDIA_PAUSE");
                    return;
                default:
                    return;
            }
        }
    }
}
