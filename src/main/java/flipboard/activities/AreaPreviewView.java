/*
 * Draws a to-scale preview of one page template's areas for a single orientation. onMeasure gives
 * the view the screen's aspect ratio, taller than wide for portrait and wider than tall for
 * landscape. onDraw paints a gray backdrop, then each area as an inset colored rectangle numbered
 * from 1 in the order getAreas returns them.
 */
package flipboard.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import flipboard.model.SectionPageTemplate;
import flipboard.model.SectionPageTemplate.Area;
import flipboard.toolbox.DisplayUtil;

final class AreaPreviewView extends View {
    final DebugLayoutActivity activity;
    Paint paint = new Paint();
    private final boolean portrait;
    private final SectionPageTemplate template;

    public AreaPreviewView(DebugLayoutActivity activity, Context context, SectionPageTemplate template, boolean portrait) {
        super(context);
        this.activity = activity;
        this.template = template;
        this.portrait = portrait;
        // 32 density-independent pixels, converted to pixels for this display.
        this.paint.setTextSize(32.0f * getResources().getDisplayMetrics().density);
        this.paint.setTypeface(activity.manager.normal);
        DisplayUtil.setupPaint(this.paint);
    }

    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int screenWidth = DisplayUtil.getScreenWidth();
        int screenHeight = DisplayUtil.getScreenHeight();
        // Long side over short side, so the ratio is at least 1 whichever way the device is held;
        // for 1080x1920 it is about 1.78, giving a 600-wide view a height of 1066 in portrait or
        // 337 in landscape.
        float max = ((float) Math.max(screenWidth, screenHeight)) / ((float) Math.min(screenWidth, screenHeight));
        if (this.portrait) {
            setMeasuredDimension(size, (int) (max * ((float) size)));
        } else {
            setMeasuredDimension(size, (int) (((float) size) / max));
        }
    }

    protected final void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        this.paint.setColor(Color.GRAY);
        canvas.drawRect(0.0f, 0.0f, (float) width, (float) height, this.paint);
        int i = 0;
        for (Area area : this.template.getAreas(this.portrait)) {
            // Area coordinates are fractions of the view, scaled here to pixels.
            float x = area.getX(this.portrait) * ((float) width);
            float y = area.getY(this.portrait) * ((float) height);
            float right = x + (area.getWidth(this.portrait) * ((float) width));
            float bottom = y + (area.getHeight(this.portrait) * ((float) height));
            // Colors cycle red, green, blue by index, and brightness steps every three areas
            // within 128 to 255: indices 0-2 get 128, 3-5 get 188, 6-8 get 248, and 9-11 wrap to
            // 180.
            int intensity = i / 3;
            intensity = 128 + ((intensity * 60) % 128);
            int rgb = ((i % 3) == 0 ? Color.rgb(intensity, 0, 0) : (i % 3) == 1 ? Color.rgb(0, intensity, 0) : Color.rgb(0, 0, intensity));
            this.paint.setColor(rgb);
            // The 2-pixel inset on each side leaves gray gaps between neighbouring areas.
            canvas.drawRect(2.0f + x, 2.0f + y, right - 2.0f, bottom - 2.0f, this.paint);
            this.paint.setColor(Color.WHITE);
            int number = i + 1;
            String label = String.valueOf(number);
            // Centers the label horizontally; adding half the text size to the middle puts the
            // baseline so the digits sit roughly centered vertically.
            canvas.drawText(label, (x + ((right - x) / 2.0f)) - (this.paint.measureText(label) / 2.0f), (y + ((bottom - y) / 2.0f)) + (this.paint.getTextSize() / 2.0f), this.paint);
            i = number;
        }
        super.onDraw(canvas);
    }
}
