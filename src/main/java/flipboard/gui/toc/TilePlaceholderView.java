/*
 * Grid cell holding a MoreTileView that shows a count. It follows the grid's edit state but cannot
 * be dragged. Scaling works as it does for a tile: setScale stores the factor and invalidates, and
 * onDraw scales the canvas about the centre.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.util.ScaleTransition;
import flipboard.util.Scalable;

public final class TilePlaceholderView extends FrameLayout implements DraggableTile, Scalable {
    private MoreTileView content;
    private float scale = 1.0f;
    DynamicGridLayout.State state = DynamicGridLayout.State.normal;

    public TilePlaceholderView(Context context) {
        super(context);
        content = new MoreTileView(context);
        addView(content);
        // Enables drawing, so onDraw runs and can apply the scale.
        setWillNotDraw(false);
    }

    public final void setCount(int count) {
        content.setCount(count);
    }

    @Override
    public final float getScale() {
        return scale;
    }

    @Override
    public final void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    @Override
    public final void setState(DynamicGridLayout.State newState, boolean instant) {
        // Only editing shrinks the cell, to 0.97; every other state, dragging included, returns it
        // to 1.0. A call with the current state does nothing.
        if (state != newState) {
            state = newState;
            int duration = instant ? 350 : 0;
            switch (newState) {
                case editing:
                    new ScaleTransition(this, 0.97f, duration);
                    return;
                default:
                    new ScaleTransition(this, 1.0f, duration);
                    return;
            }
        }
    }

    @Override
    public final boolean isDraggable() {
        // Because the cell is never draggable, createProxyView has no proxy to build and returns
        // null.
        return false;
    }

    @Override
    public final View createProxyView(boolean full) {
        return null;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (scale != 1.0f) {
            canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
        }
        super.onDraw(canvas);
    }
}
