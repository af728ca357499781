/*
 * Receives playback progress from the video view's repeating report, as a whole percentage of the
 * duration.
 */
package flipboard.gui;

/**
 * Anyone who wants progress updates from the video should implement this. It is called about
 * every 400 ms with the playback position as a percentage of the video's duration.
 */
public interface ProgressListener {
    public void onProgress(int position);
}
