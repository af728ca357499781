/*
 * Callback that the video view calls for each touch event it receives.
 */
package flipboard.gui;

/**
 * Anyone who responds to events from the video view should implement this.
 */
public interface VideoTapListener {
    void onTouch();
}
