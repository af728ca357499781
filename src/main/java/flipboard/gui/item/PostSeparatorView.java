/*
 * Draws 1 dp separator lines in the separator color across the full width of the list, at the
 * bottom of each displayed post except the last. Post positions are read from the list's item
 * views on every draw.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import flipboard.app.R;
import flipboard.toolbox.DisplayUtil;

/**
 * An view that just draws lines between the posts in a SimplePostItemList.
 */
final class PostSeparatorView extends View {

    private final Paint paint = new Paint();
    final SimplePostItemList postList;

    public PostSeparatorView(SimplePostItemList list, Context context) {
        super(context);
        this.postList = list;
        paint.setColor(getResources().getColor(R.color.separator));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(DisplayUtil.dpToPx(1f, context));
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = postList.getWidth();
        // Stops one short so the last post gets no line: 3 displayed posts give at most 2 lines,
        // and 0 or 1 give none.
        for (int i = 0, len = postList.displayCount - 1; i < len; i++) {
            SimplePostItemView postView = (SimplePostItemView) postList.itemViews.get(i);
            if (postView.getImageMode() != 1) {
                int bottom = postView.getBottom();
                canvas.drawLine(0, bottom, width, bottom, paint);
            }
        }
    }
}
