/*
 * Turns a drag on an image shown at exactly its fit scale into a dismiss gesture. Once the finger
 * passes the layout's touch slop, the image shrinks to 90% of fitScale, the backdrop fades and the
 * view follows the finger. Releasing beyond a density-scaled threshold calls zoomOut; any other
 * release calls zoomIn. The dragging flag is also the return value and stays set across events
 * until UP or CANCEL.
 */
package flipboard.activities;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

final class DismissTouchListener implements View.OnTouchListener {
    final ImageZoomLayout zoom;
    private boolean dragging;
    private final float threshold;
    private float startX;
    private float startY;

    DismissTouchListener(ImageZoomLayout zoom) {
        this.zoom = zoom;
        // 50 dp in pixels, e.g. 100 px at density 2.
        this.threshold = 50.0f * zoom.getResources().getDisplayMetrics().density;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.startY = event.getY();
            this.startX = event.getX();
        }
        float deltaX = event.getX() - this.startX;
        float translateY = event.getY() - this.startY;
        float scaleX = this.zoom.zoomView.getScaleX();
        // A view zoomed in past fitScale is left to panning. Once a drag starts, the scale check
        // no longer applies, so the shrink animation below does not end the gesture.
        if (this.dragging || scaleX == this.zoom.fitScale) {
            boolean wasDragging = this.dragging;
            if (!wasDragging) {
                this.dragging = Math.abs(deltaX) > this.zoom.touchSlop || Math.abs(translateY) > this.zoom.touchSlop;
            }
            if (this.dragging) {
                float translateX = deltaX;
                // The first dragging event resets the start point and zeroes the offset, so the
                // view does not jump by the slop distance. An UP on that same event therefore
                // springs the image back.
                if (!wasDragging) {
                    this.startX = event.getX();
                    this.startY = event.getY();
                    translateX = 0.0f;
                    translateY = 0.0f;
                    // Code 3 is also what zoomOut reports when it starts.
                    this.zoom.listener.onStateChanged(this.zoom, 3);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ImageZoomLayout.startAnimator(ObjectAnimator.ofFloat(this.zoom.backdrop, View.ALPHA, new float[]{0.0f}));
                    } else {
                        ImageZoomLayout.startAnimator(ObjectAnimator.ofFloat(this.zoom.backdrop, View.ALPHA, new float[]{0.1f}));
                    }
                    ImageZoomLayout.startAnimator(ObjectAnimator.ofFloat(this.zoom.zoomView, View.SCALE_X, new float[]{this.zoom.fitScale * 0.9f}));
                    ImageZoomLayout.startAnimator(ObjectAnimator.ofFloat(this.zoom.zoomView, View.SCALE_Y, new float[]{this.zoom.fitScale * 0.9f}));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.dragging = false;
                    // On ACTION_UP a drag past the threshold closes the image, anything
                    // shorter springs it back.
                    if (Math.abs(translateX) > this.threshold || Math.abs(translateY) > this.threshold) {
                        this.zoom.zoomOut();
                    } else {
                        this.zoom.zoomIn();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    this.dragging = false;
                    this.zoom.zoomIn();
                } else {
                    this.zoom.zoomView.setTranslationX(translateX);
                    this.zoom.zoomView.setTranslationY(translateY);
                }
            }
        }
        return this.dragging;
    }
}
