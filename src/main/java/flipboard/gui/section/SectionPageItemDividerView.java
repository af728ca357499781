/*
 * Draws thin light-gray dividers between the item views of a section page. For each item view it
 * reads the matching template area in the current orientation. A line goes along the view's right
 * side where the area ends before the page's right edge, and along its bottom where it ends before
 * the bottom edge (below 1.0 in template units). itemViews and template must be set before
 * drawing; items may be null.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.item.PostItemHolder;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;

import java.util.List;

public class SectionPageItemDividerView extends View {
    boolean compact;
    List<FeedItem> items;
    List<PostItemHolder> itemViews;
    SectionPageTemplate template;
    private Paint paint;
    private boolean subViewsOrientation;

    public SectionPageItemDividerView(Context context) {
        super(context);
        init();
    }

    public SectionPageItemDividerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public SectionPageItemDividerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    private void init() {
        this.paint = new Paint();
        this.paint.setColor(getResources().getColor(R.color.lightgray));
        this.paint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 draws hairlines one pixel wide whatever the canvas scale.
        this.paint.setStrokeWidth(0.0f);
    }

    protected void setSubViewsOrientation(boolean orientation) {
        this.subViewsOrientation = orientation;
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.item_space);
        for (int i = 0; i < this.itemViews.size(); i++) {
            // Areas are indexed in step with itemViews, so the template needs at least as many
            // areas as there are item views.
            SectionPageTemplate.Area area = this.template.getAreas(this.subViewsOrientation).get(i);
            View view = this.itemViews.get(i).getView();
            // On phones, no dividers are drawn for compact pages or pages led by an image or video item.
            if (this.items == null || this.items.size() <= 1 || !FlipboardApplication.instance.isPhone() || (!this.compact && !this.items.get(0).isImage() && !this.items.get(0).isVideo())) {
                float y = area.getY(this.subViewsOrientation);
                float x = area.getX(this.subViewsOrientation);
                // Rounding keeps sums that land a hair off 1.0 from being taken as inner edges.
                float areaRight = roundToThreeDecimals(area.getWidth(this.subViewsOrientation) + x);
                int left = view.getLeft();
                int right = view.getRight();
                int top = view.getTop();
                float areaBottom = roundToThreeDecimals(area.getHeight(this.subViewsOrientation) + y);
                int bottom = view.getBottom();
                if (areaRight < 1.0f) {
                    canvas.drawLine(right, top, right, bottom, this.paint);
                }
                if (areaBottom < 1.0f) {
                    // The bottom line is inset by item_space on the left for areas at the page's
                    // left edge, and on the right for areas reaching the right edge. An area with
                    // x 0 and right edge 1.0 is inset at both ends.
                    canvas.drawLine((x > 0.0f ? 0 : dimensionPixelSize) + left, bottom, right - (areaRight >= 1.0f ? dimensionPixelSize : 0), bottom, this.paint);
                }
            }
        }
    }

    // Rounds to three decimal places.
    private static float roundToThreeDecimals(float value) {
        int pow = (int) Math.pow(10.0d, 3.0d);
        // Example: 0.66666 * 1000 = 666.66, rounded to 667, gives 0.667.
        return (float) Math.round(pow * value) / pow;
    }
}
