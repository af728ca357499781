/*
 * Pans a zoomed-in image. It acts only when zoomView is scaled beyond fitScale or a pan is already
 * under way. After the layout's touch slop, it moves the view by the finger's offset through
 * clampTranslation and snaps any overscroll back on UP or CANCEL.
 */
package flipboard.activities;

import android.view.MotionEvent;
import android.view.View;

final class PanTouchListener implements View.OnTouchListener {
    final ImageZoomLayout zoom;
    private float panStartTranslationX;
    private float panStartTranslationY;
    private boolean dragging;
    private float startX;
    private float startY;

    PanTouchListener(ImageZoomLayout zoom) {
        this.zoom = zoom;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.startY = event.getY();
            this.startX = event.getX();
            // The translation at DOWN is the base, so each pan continues from where the last one
            // left the view.
            this.panStartTranslationX = this.zoom.zoomView.getTranslationX();
            this.panStartTranslationY = this.zoom.zoomView.getTranslationY();
        }
        float deltaX = event.getX() - this.startX;
        float deltaY = event.getY() - this.startY;
        float scaleX = this.zoom.zoomView.getScaleX();
        if (this.dragging || scaleX > this.zoom.fitScale) {
            boolean wasDragging = this.dragging;
            if (!wasDragging) {
                this.dragging = Math.abs(deltaX) > this.zoom.touchSlop || Math.abs(deltaY) > this.zoom.touchSlop;
            }
            if (this.dragging) {
                float translateX = deltaX;
                // The first dragging event resets the start point and zeroes the offset, so the
                // view does not jump by the slop distance. From here deltaY serves as the vertical
                // translation.
                if (!wasDragging) {
                    this.startX = event.getX();
                    this.startY = event.getY();
                    translateX = 0.0f;
                    deltaY = 0.0f;
                }
                // UP or CANCEL ends the pan and snaps any overscroll back.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    this.dragging = false;
                    this.zoom.snapTranslation();
                } else {
                    this.zoom.clampTranslation(this.panStartTranslationX + translateX, this.panStartTranslationY + deltaY);
                }
            }
        }
        return this.dragging;
    }
}
