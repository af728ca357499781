package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled triangle pointing up, as the arrow of a popover; turned with setRotation to point
 * another way (180 points down, 90 right, 270 left). Its size is the triangle's base (width) and height.
 */
public class TriangleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int triangleWidth;
    private int triangleHeight;

    public TriangleView(Context context) {
        super(context);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int width, int height) {
        triangleWidth = width;
        triangleHeight = height;
        requestLayout();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (triangleWidth > 0 && triangleHeight > 0) {
            setMeasuredDimension(triangleWidth, triangleHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        path.reset();
        path.moveTo(0, h);
        path.lineTo(w, h);
        path.lineTo(w / 2f, 0);
        path.close();
        canvas.drawPath(path, paint);
    }
}
