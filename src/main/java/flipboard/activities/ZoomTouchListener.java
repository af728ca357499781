package flipboard.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * A tap: on an image zoomed past its fit it goes back to fit, on a fitted image it closes it.
 * Any movement past the slop is left to the other listeners.
 */
final class ZoomTouchListener implements View.OnTouchListener {
    final ImageZoomLayout zoom;
    private float startX;
    private float startY;
    private boolean moved;

    ZoomTouchListener(ImageZoomLayout zoom) {
        this.zoom = zoom;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - startX) > zoom.touchSlop || Math.abs(event.getY() - startY) > zoom.touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                moved = true;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    if (zoom.zoomView.getScaleX() > zoom.fitScale) {
                        zoom.zoomIn();
                    } else {
                        zoom.zoomOut();
                    }
                    return true;
                }
                break;
        }
        return false;
    }
}
