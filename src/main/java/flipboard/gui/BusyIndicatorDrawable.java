/*
 * Circular progress indicator drawn as a thin ring holding a filled wedge that grows clockwise
 * from the top. The wedge follows the drawable's level (0–10000) on top of a small random minimum,
 * so it never disappears.
 */
package flipboard.gui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;

import flipboard.app.R;

final class BusyIndicatorDrawable extends ShapeDrawable
{
  final FLBusyView busyView;
  private Paint fillPaint;
  private float minSweep;
  private RectF oval;
  private Paint strokePaint;

  public BusyIndicatorDrawable(FLBusyView busyView)
  {
    this.busyView = busyView;
    int color = busyView.getContext().getResources().getColor(R.color.determinate_busy_view_color);
    this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.strokePaint.setColor(color);
    this.strokePaint.setStrokeWidth(4.0F);
    this.strokePaint.setStyle(Paint.Style.STROKE);
    this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.fillPaint.setColor(color);
    this.fillPaint.setStyle(Paint.Style.FILL);
    this.oval = new RectF();
    // Random minimum sweep between 3% and 12% of the circle, fixed for the life of this instance.
    this.minSweep = ((float)(0.03D + 0.09D * Math.random()));
  }

  @Override
  public final void draw(Canvas canvas)
  {
    Rect bounds = canvas.getClipBounds();
    float size = Math.min(bounds.width(), bounds.height());
    // Shrinks by the 4px stroke width so the half of the stroke lying outside the oval stays
    // within the bounds.
    float diameter = size - 4.0F;
    this.oval.top = (bounds.height() / 2.0F - diameter / 2.0F);
    this.oval.left = (bounds.width() / 2.0F - diameter / 2.0F);
    this.oval.bottom = (diameter + this.oval.top);
    this.oval.right = (diameter + this.oval.left);
    canvas.drawOval(this.oval, this.strokePaint);
    // Sweep is 360 × (minSweep + (1 − minSweep) × level/10000); with minSweep 0.05 and level 5000
    // that is 360 × 0.525 = 189 degrees.
    canvas.drawArc(this.oval, -90.0F, 360.0F * (this.minSweep + (1.0F - this.minSweep) * (getLevel() / 10000.0F)), true, this.fillPaint);
  }
}
