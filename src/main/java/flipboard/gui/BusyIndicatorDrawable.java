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

  public BusyIndicatorDrawable(FLBusyView paramFLBusyView)
  {
    this.busyView = paramFLBusyView;
    int i = paramFLBusyView.getContext().getResources().getColor(R.color.determinate_busy_view_color);
    Paint localPaint1 = new Paint(1);
    this.strokePaint = localPaint1;
    this.strokePaint.setColor(i);
    this.strokePaint.setStrokeWidth(4.0F);
    this.strokePaint.setStyle(Paint.Style.STROKE);
    Paint localPaint2 = new Paint(1);
    this.fillPaint = localPaint2;
    this.fillPaint.setColor(i);
    this.fillPaint.setStyle(Paint.Style.FILL);
    this.oval = new RectF();
    this.minSweep = ((float)(0.03D + 0.09D * Math.random()));
  }

  @Override
  public final void draw(Canvas paramCanvas)
  {
    Rect localRect = paramCanvas.getClipBounds();
    float f1 = Math.min(localRect.width(), localRect.height());
    float f2 = f1 - 4.0F;
    this.oval.top = (localRect.height() / 2.0F - f2 / 2.0F);
    this.oval.left = (localRect.width() / 2.0F - f2 / 2.0F);
    this.oval.bottom = (f2 + this.oval.top);
    this.oval.right = (f2 + this.oval.left);
    paramCanvas.drawOval(this.oval, this.strokePaint);
    paramCanvas.drawArc(this.oval, -90.0F, 360.0F * (this.minSweep + (1.0F - this.minSweep) * (getLevel() / 10000.0F)), true, this.fillPaint);
  }
}
