/*
 * Receives integer state codes from ImageZoomLayout and its touch listeners.
 */
package flipboard.activities;

interface ZoomStateListener {
    void onStateChanged(ImageZoomLayout imageZoomLayout, int newState);
}
