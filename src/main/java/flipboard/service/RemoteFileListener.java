/*
 * Receives a watched file's content, a load failure or a maintenance message; an IOException from
 * onFileLoaded makes the watcher delete its local copy.
 */
package flipboard.service;

import java.io.IOException;

public interface RemoteFileListener {
    /**
     * Handle a remote file update.
     */
    public void onFileLoaded(String fileName, byte[] content, boolean modified) throws IOException;

    public void onLoadFailed(String message);

    public void onMaintenance(String message);
}
