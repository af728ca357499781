/*
 * Makes a container's pending tile its current tile and shows the change as a page flip on the
 * shared flip renderer. The container's fields are switched first, so the spinner and any later
 * tile loads see the new state at once. Screenshots of the old and new tile become the two linked
 * faces of one flip page. When no flip can be drawn, only SwapTileEndRunnable runs, which shows
 * the new tile and removes the old one.
 */
package flipboard.gui.toc;

import android.view.View;

import flipboard.app.flipping.FlipChildView;
import flipboard.app.flipping.FlipGroup;
import flipboard.app.flipping.FlipTarget;
import flipboard.app.flipping.PreDrawOnceListener;
import flipboard.app.flipping.ScreenshotPool;
import flipboard.toolbox.DisplayUtil;

final class SwapTileWithFlipRunnable implements Runnable {
    final TileView newTile;
    final TileView oldTile;
    final TileContainer tile;

    SwapTileWithFlipRunnable(TileContainer tileContainer, TileView newTileView, TileView oldTileView) {
        tile = tileContainer;
        newTile = newTileView;
        oldTile = oldTileView;
    }

    @Override
    public final void run() {
        // Clearing nextTile here lets updateBusyVisibility hide the spinner unless the section is
        // still updating.
        tile.currentTile = newTile;
        tile.nextTile = null;
        tile.updateBusyVisibility();

        FlipTarget flipTarget = tile.getFlipView();
        if (flipTarget != null && tile.getTocPage() != null) {
            FlipChildView parent = (FlipChildView) tile.getTocPage().getParent();
            View endView = newTile;
            View startView = oldTile;
            SwapTileEndRunnable endRunnable = new SwapTileEndRunnable(this);
            // Without a visible parent page or without both views there is nothing to flip, so the
            // swap finishes at once on the main thread.
            if (parent == null || !parent.visible || endView == null || startView == null) {
                DisplayUtil.runOnMainThread(endRunnable);
                return;
            }
            // Paired with endChange at the end of this branch. No return lies between them, so
            // every change below sits inside the pair.
            flipTarget.renderer.beginChange("updateTileWithFlip");
            // A new tile that was never laid out is measured and laid out at the old tile's exact
            // size, so its screenshot matches. For example, a 0x0 new tile over a 240x180 old tile
            // becomes 240x180.
            if (endView.getWidth() <= 0 || endView.getHeight() <= 0) {
                endView.measure(
                        View.MeasureSpec.makeMeasureSpec(startView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(startView.getHeight(), View.MeasureSpec.EXACTLY));
                endView.layout(0, 0, endView.getMeasuredWidth(), endView.getMeasuredHeight());
            }
            // Both flip groups use the old tile's screen position and size, so the two faces line
            // up over the tile.
            int[] offset = DisplayUtil.getLocation(startView);
            int width = startView.getWidth();
            int height = startView.getHeight();
            FlipGroup flipGroup = new FlipGroup(flipTarget, flipTarget.renderer, parent);
            flipGroup.setLayout(true, width, height, flipTarget.viewWidth, flipTarget.viewHeight, offset[0], offset[1]);
            flipGroup.setBitmap(
                    ScreenshotPool.getInstance(flipTarget.getContext(), flipTarget.sourceId).
                            createScreenshot(startView));
            FlipGroup endFlipGroup = new FlipGroup(flipTarget, flipTarget.renderer, parent);
            endFlipGroup.setLayout(true, width, height, flipTarget.viewWidth, flipTarget.viewHeight, offset[0], offset[1]);
            endFlipGroup.setBitmap(
                    ScreenshotPool.getInstance(flipTarget.getContext(), flipTarget.sourceId).
                            createScreenshot(endView));
            // setLayout has filled the page's buffers; loadTexture refreshes them before upload.
            endFlipGroup.front = flipGroup;
            // Links the two groups as back and front faces of one page, with the new tile's group
            // marked as flipped.
            endFlipGroup.flipped = true;
            flipGroup.back = endFlipGroup;
            endView.getViewTreeObserver().addOnPreDrawListener(
                    new PreDrawOnceListener(flipTarget, endFlipGroup, endView));
            flipTarget.renderer.addFlip(endFlipGroup);
            flipTarget.renderer.addFlip(flipGroup);
            // SwapTileEndRunnable runs once the renderer is done, so the real views are swapped
            // only after the animation.
            flipTarget.renderer.runWhenDone(endRunnable);
            endFlipGroup.setAngle(0.0f);
            flipTarget.renderer.glSurfaceView.requestRender();
            flipTarget.renderer.endChange();
        } else {
            // With no flip host or no TOC page, the swap finishes without any animation.
            DisplayUtil.runOnMainThread(new SwapTileEndRunnable(this));
        }
    }
}
