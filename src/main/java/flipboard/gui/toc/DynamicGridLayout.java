/*
 * Lays out child views as a uniform grid of equal cells, `rows` by `columns`, with fixed spacing
 * inside the padding. `onMeasure` splits the available size into `cellWidth` and `cellHeight` and
 * measures every child to exactly one cell. `onLayout` then fills rows left to right in child
 * order. `getCellRect` reads the same cell sizes, so its results only hold after a measure pass.
 * Each layout pass records all current children in `animatedViews`, so the next pass moves them
 * with an animation instead of snapping them into place. In cover-story mode tiles start after the
 * first two cells; in `onLayout` this happens only when the app uses a tablet layout.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipTarget;
import flipboard.gui.ContainerView;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DynamicGridLayout extends ContainerView {

    public static final Log log = Log.get("test");
    /**
     * Every grid that was given a null overhang shares this one instance, so changing it would
     * affect all of them.
     */
    private static final Rect emptyRect = new Rect();

    int rows = 3;
    int columns = 2;
    int cellWidth;
    int cellHeight;
    // spacing in pixels
    int horizontalSpacing = 5;
    int verticalSpacing = 5;
    /**
     * Passed unchanged to `FlipboardUtil.animateViewLayout` for animated moves. It stays null if
     * the one-argument constructor was used and `setItemOverhang` was never called.
     */
    Rect itemOverhang;
    boolean coverStoryPage;

    /**
     * Only incremented, once at the end of each `onLayout` pass that has at least one child.
     */
    int layoutPasses = 0;
    /**
     * Children placed by the previous layout pass. Only these are animated, so a newly added child
     * appears directly at its cell.
     */
    final Set<View> animatedViews = new HashSet<>();

    // computes the cell bounds for the tile at the given index
    Rect getCellRect(int index, Rect rect) {
        if (coverStoryPage) {
            // the cover story page skips the first two cells
            index += 2;
        }
        // Cells are numbered row by row. With 2 columns, `cellWidth` 100, spacing 5 and no
        // padding, index 3 gives column 1, row 1, left 105. With `coverStoryPage` set, index 0
        // maps to cell 2 instead.
        int column = index % columns;
        int row = index / columns;
        // A caller-supplied rect is reused, so repeated queries allocate nothing; passing null
        // returns a new rect.
        if (rect == null) {
            rect = new Rect();
        }
        int paddingLeft = getPaddingLeft();
        rect.left = column * (cellWidth + horizontalSpacing) + paddingLeft;
        rect.top = getPaddingTop() + row * (cellHeight + verticalSpacing);
        rect.right = rect.left + cellWidth;
        rect.bottom = rect.top + cellHeight;
        return rect;
    }

    /** The state of the tiles of a grid: shown, being edited, or one of them dragged. */
    public enum State {
        normal, editing, dragging
    }

    static Rect getCellRect(DynamicGridLayout layout, int index, Rect rect) {
        return layout.getCellRect(index, rect);
    }

    public DynamicGridLayout(Context context) {
        super(context);
        setClipChildren(false);
    }

    public DynamicGridLayout(Context context, AttributeSet attributes) {
        super(context, attributes);
        setClipChildren(false);
        Drawable itemRemoveRibbonsDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.remove, null);
        int width = itemRemoveRibbonsDrawable.getIntrinsicWidth();
        int height = itemRemoveRibbonsDrawable.getIntrinsicHeight();
        // Left and top overhang are half the remove drawable's intrinsic size plus 30; right and
        // bottom are 30.
        setItemOverhang(new Rect(width / 2 + 30, height / 2 + 30, 30, 30));
    }

    /**
     * Takes effect at the next measure; nothing here requests layout. Both values must be
     * non-zero, because `onMeasure` and `getCellRect` divide by them.
     */
    public final void setGridSize(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public void setIsCoverStoryPage(boolean isCoverStoryPage) {
        this.coverStoryPage = isCoverStoryPage;
    }

    public void setItemOverhang(Rect itemOverhang) {
        if (itemOverhang == null) {
            this.itemOverhang = emptyRect;
        } else {
            this.itemOverhang = itemOverhang;
        }
    }

    static protected int getAnimationDuration() {
        return 350;
    }

    /**
     * `bringToFront` moves a view to the end of the child list, so after the loop these views sit
     * last in `newOrder`'s order. Views not in the list stay ahead of them. Because `onLayout`
     * assigns cells by child index, this reorders the tiles.
     */
    public void setGridOrder(List<View> newOrder) {
        for (View view : newOrder) {
            view.bringToFront();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Integer division drops the remainder. For example, width 1000, no padding, 2 columns and
        // spacing 5 give (1000 - 5) / 2 = 497.
        cellWidth = (widthSize - getPaddingLeft() - getPaddingRight() -
                horizontalSpacing * (columns - 1)) / columns;
        cellHeight = (heightSize - getPaddingTop() - getPaddingBottom() -
                verticalSpacing * (rows - 1)) / rows;

        int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);

        int count = getChildCount();
        while (--count >= 0) {
            View child = getChildAt(count);
            child.measure(cellWidthSpec, cellHeightSpec);
        }

        // The spec sizes are taken as-is whatever their mode.
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() > 0) {
            final int cellWidth = this.cellWidth;
            final int cellHeight = this.cellHeight;
            int childIndex = 0;
            int offsetX, offsetY = getPaddingTop();
            for (int row = 0 ; ; row++) {
                offsetX = getPaddingLeft();
                int startColumn = 0;
                // on a tablet layout of the cover story page, the first row starts in the 3rd column
                if (coverStoryPage && row == 0 && FlipboardApplication.instance.isTabletLayout) {
                    offsetX += (horizontalSpacing + cellWidth) * 2;
                    startColumn = 2;
                }
                for (int col = startColumn; col < columns; col++) {
                    if (childIndex < getChildCount()) {
                        View child = getChildAt(childIndex++);
                        // A child is animated only if the previous pass placed it and the grid is
                        // visible for flipping; otherwise it is laid out immediately.
                        if (animatedViews.contains(child) && FlipTarget.isFlippableViewVisible(this)) {
                            FlipboardUtil.animateViewLayout(child, new Rect(offsetX, offsetY, offsetX + cellWidth, offsetY + cellHeight),
                                    getAnimationDuration(), itemOverhang);
                        } else {
                            child.layout(offsetX, offsetY, offsetX + cellWidth, offsetY + cellHeight);
                        }
                        offsetX += horizontalSpacing + cellWidth;
                    } else {
                        // Reached once the children run out, even when they exactly fill the rows
                        // (it then happens at the next row's first column). This return is the
                        // only exit from the unbounded row loop.
                        layoutPasses++;
                        animatedViews.clear();
                        int count = getChildCount();
                        while (--count>=0) {
                            animatedViews.add(getChildAt(count));
                        }
                        return;
                    }
                }
                offsetY += verticalSpacing + cellHeight;
            }
        }
    }

    @Override
    public void addView(View child, int index) {
        int count = getChildCount();
        if (index < 0) {
            index = count;
        }
        // A child appended at the end, where -1 also means append, is inserted before a trailing
        // `TilePlaceholderView`, so the placeholder stays last.
        if (index == count && count > 0) {
            View lastChild = getChildAt(count - 1);
            if (lastChild instanceof TilePlaceholderView) {
                index--;
            }
        }

        super.addView(child, index);
    }
}
