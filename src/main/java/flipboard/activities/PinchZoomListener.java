package flipboard.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Scales the image with two fingers, in proportion to the change of their distance. Let go below
 * the fit scale, the image springs back to fit; above it, any overscroll is snapped back.
 */
final class PinchZoomListener implements View.OnTouchListener {
    final ImageZoomLayout zoom;
    private boolean pinching;
    private float startDistance;
    private float startScale;

    PinchZoomListener(ImageZoomLayout zoom) {
        this.zoom = zoom;
    }

    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            pinching = true;
            startDistance = distance(event);
            startScale = zoom.zoomView.getScaleX();
        } else if (pinching && action == MotionEvent.ACTION_MOVE && event.getPointerCount() >= 2 && startDistance > 0) {
            float scale = startScale * distance(event) / startDistance;
            zoom.zoomView.setScaleX(scale);
            zoom.zoomView.setScaleY(scale);
        } else if (pinching && (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            pinching = false;
            if (zoom.zoomView.getScaleX() < zoom.fitScale) {
                zoom.zoomIn();
            } else {
                zoom.snapTranslation();
            }
            return true;
        }
        return pinching;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
