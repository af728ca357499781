/*
 * Binder returned to clients in the same process, carrying the MediaPlayerService instance it was
 * constructed with.
 */
package flipboard.service.audio;

import android.os.Binder;

/**
 * Class used for the client Binder.
 */
public final class LocalBinder extends Binder {
    MediaPlayerService service;

    public LocalBinder(MediaPlayerService service) {
        this.service = service;
    }
}
