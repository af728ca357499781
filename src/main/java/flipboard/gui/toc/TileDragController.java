package flipboard.gui.toc;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Dragging logic for {@link flipboard.gui.toc.DynamicGridLayout}. Contains a reference to {@link #container}.
 * The logic controlling a single dragged item across multiple pages.
 */
public final class TileDragController {
    /** Parent of all pages. */
    ViewGroup container;

    /** Pages holding the tiles. */
    List<DynamicGridLayout> pages;

    /** Index of the page where {@link #draggedView} currently resides. */
    int pageIndex;

    /** Current drag state. */
    DynamicGridLayout.State dragState;

    /** The proxy view follows the touch in {@link #container}. The real view gets hidden while dragging. */
    View proxyView;

    /** The tile being dragged. */
    View draggedView;

    /** Tiles of the current page, in grid order. */
    List<View> tileViews;

    /** Offset of the touch position within the dragged view. */
    int offsetX, offsetY;

    /** Width of the dragged view. */
    int dragWidth;

    /** Height of the dragged view. */
    int dragHeight;

    /** Current index of the dragged view in {@link #tileViews}. */
    int dragIndex;

    /** Last known touch x position. */
    int touchX;

    /** Last known touch y position. */
    int touchY;

    /** Layout pass count of the current page when {@link #tileViews} was built; a change means the tile order must be rebuilt. */
    int gridVersion;

    /** Offset of the current page within {@link #container}. */
    int parentOffsetX, parentOffsetY;

    /**
     * @param pageIndex initial page of dragged view
     * @param dragState initial drag state, {@link DynamicGridLayout.State#normal} when null
     */
    TileDragController(ViewGroup container, List<DynamicGridLayout> pages, int pageIndex, DynamicGridLayout.State dragState) {
        this.container = container;
        this.pages = pages;
        this.pageIndex = pageIndex;
        this.dragState = dragState != null ? dragState : DynamicGridLayout.State.normal;
    }

    /**
     * Returns true if we are currently dragging a tile.
     */
    public boolean isDragging() {
        return draggedView != null;
    }

    /**
     * Propagates touch events to this implementation.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:{
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();

                touchX -= parentOffsetX;
                touchY -= parentOffsetY;

                if (draggedView != null) {
                    DynamicGridLayout currentPage = pages.get(pageIndex);
                    if (gridVersion != currentPage.layoutPasses) {
                        // The page has been laid out again, rebuild the tile order so that tile locations will be correct
                        beginDrag(false); // update grid order, but don't update offsets
                    }

                    moveDraggedView(touchX - offsetX, touchY - offsetY);
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                if (draggedView != null) {
                    final DynamicGridLayout currentPage = pages.get(pageIndex);
                    if (gridVersion != currentPage.layoutPasses) {
                        beginDrag(false); // update grid order, but don't update offsets
                    }

                    // Put the dragged view at its grid location and animate the proxy view there.
                    // The dragged view is shown again once the proxy view has arrived.
                    final Rect draggedBounds = DynamicGridLayout.getCellRect(currentPage, dragIndex, null);
                    final Rect targetBounds = new Rect(draggedBounds);
                    targetBounds.offset(parentOffsetX, parentOffsetY);

                    if (proxyView instanceof DraggableTile) {
                        ((DraggableTile) proxyView).setState(DynamicGridLayout.State.editing, true);
                    }

                    draggedView.layout(draggedBounds.left, draggedBounds.top, draggedBounds.right, draggedBounds.bottom);
                    ((DraggableTile) draggedView).setState(DynamicGridLayout.State.editing, false);
                    dragState = DynamicGridLayout.State.editing;

                    FlipboardUtil.animateViewLayoutWithCallback(proxyView, targetBounds, DynamicGridLayout.getAnimationDuration(), currentPage.itemOverhang, new Runnable() {
                        @Override
                        public void run() {
                            draggedView.setVisibility(View.VISIBLE);
                            // remove the proxy view shortly after the dragged view is visible again
                            FlipboardManager.instance.postDelayedToMain(30L, new Runnable() {
                                @Override
                                public void run() {
                                    container.removeView(proxyView);
                                }
                            });
                        }
                    });

                    currentPage.setGridOrder(tileViews);
                    if (container instanceof GridChangeListener) {
                        ((GridChangeListener) container).onGridChanged();
                    }
                }

                break;
            }
        }

        return false;
    }

    private void expandBounds(Rect bounds) {
        final View proxyView = this.proxyView;
        DynamicGridLayout currentPage = pages.get(pageIndex);
        Rect itemOverhang = currentPage.itemOverhang;

        final int proxyViewLeft = proxyView.getLeft() - itemOverhang.left;
        final int proxyViewTop = proxyView.getTop() - itemOverhang.top;
        final int proxyViewRight = proxyView.getRight() + itemOverhang.right;
        final int proxyViewBottom = proxyView.getBottom() + itemOverhang.bottom;
        bounds.union(proxyViewLeft, proxyViewTop, proxyViewRight, proxyViewBottom);
    }

    final void moveDraggedView(int offsetLeft, int offsetTop) {
        DynamicGridLayout currentPage = pages.get(pageIndex);

        // Calculate changed bounds, taking view overhangs into account.
        final Rect invalidBounds = new Rect();
        expandBounds(invalidBounds);

        // Move the dragged view and its proxy view.
        draggedView.layout(offsetLeft, offsetTop, offsetLeft + dragWidth, offsetTop + dragHeight);
        proxyView.layout(parentOffsetX + offsetLeft, parentOffsetY + offsetTop, parentOffsetX + offsetLeft + dragWidth, parentOffsetY + offsetTop + dragHeight);

        // Update invalidated bounds
        expandBounds(invalidBounds);
        container.invalidate(invalidBounds);

        // Find the tile under the center of the dragged view and move the dragged view to its index
        final int midX = offsetLeft + dragWidth / 2;
        final int midY = offsetTop + dragHeight / 2;

        boolean found = false;

        Rect collisionBuffer = new Rect();
        for (int i = tileViews.size() - 1; i >= 0 && !found; i--) {
            View view = tileViews.get(i);
            if (!(view instanceof DraggableTile)) {
                continue;
            }
            DynamicGridLayout.getCellRect(currentPage, i, collisionBuffer);
            found = collisionBuffer.contains(midX, midY);
            if (found && i != dragIndex && ((DraggableTile) view).isDraggable()) {
                int minIndex = Math.min(i, dragIndex);
                DynamicGridLayout.log.info("move tile from %d to %d", dragIndex, i);

                View target = tileViews.remove(dragIndex);
                if (target != draggedView) {
                    DynamicGridLayout.log.info("target mismatch: index = %d", dragIndex);
                }

                dragIndex = i;
                tileViews.add(dragIndex, draggedView);

                for (int j = tileViews.size() - 1; j >= minIndex; j--) {
                    View movedTile = tileViews.get(j);
                    if (movedTile != draggedView) {
                        FlipboardUtil.animateViewLayout(movedTile, DynamicGridLayout.getCellRect(currentPage, j, null), DynamicGridLayout.getAnimationDuration(), currentPage.itemOverhang);
                    }
                }
            }
        }
    }

    final void beginDrag(boolean updateOffsets) {
        if (pageIndex < 0) {
            Log.main.warn("Trying to access page -1, skipping");
            return;
        }

        DynamicGridLayout currentPage = pages.get(pageIndex);

        int currentChildCount = currentPage.getChildCount();

        // Convert the touch position back to container coordinates.
        touchX += parentOffsetX;
        touchY += parentOffsetY;

        parentOffsetX = parentOffsetY = 0;
        View parent = currentPage;
        while (parent != container) {
            parentOffsetX += parent.getLeft();
            parentOffsetY += parent.getTop();
            parent = (View) parent.getParent();
        }

        touchX -= parentOffsetX;
        touchY -= parentOffsetY;

        gridVersion = currentPage.layoutPasses;

        tileViews = new ArrayList<View>(currentChildCount);
        for (int i = 0; i < currentChildCount; i++) {
            // Build initial tile index list.
            View view = currentPage.getChildAt(i);
            tileViews.add(view);

            // Mark starting offset of dragged view.
            if (view == draggedView) {
                if (updateOffsets) {
                    offsetX = touchX - view.getLeft();
                    offsetY = touchY - view.getTop();
                }
                dragIndex = i;
            }
        }

        sortTiles(tileViews);
        if (tileViews.contains(draggedView)) {
            dragIndex = tileViews.indexOf(draggedView);
        }
    }

    final void setTileStates(DynamicGridLayout.State state, DynamicGridLayout.State draggedState) {
        for (DynamicGridLayout page : pages) {
            for (int i = page.getChildCount() - 1; i >= 0; i--) {
                View view = page.getChildAt(i);
                if (!(view instanceof DraggableTile)) {
                    continue;
                }
                DraggableTile draggableTile = (DraggableTile) view;
                if (view == draggedView) {
                    draggableTile.setState(state, true);
                } else {
                    draggableTile.setState(draggedState, true);
                }
            }
        }
    }

    final void sortTiles(List<View> list) {
        // Sort tiles top to bottom, then left to right.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                View lhsView = (View) lhs;
                View rhsView = (View) rhs;
                int diff = lhsView.getTop() - rhsView.getTop();
                if (diff == 0) {
                    diff = lhsView.getLeft() - rhsView.getLeft();
                }
                return diff;
            }
        });
    }
}
