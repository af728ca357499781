/*
 * Keeps a list of FlipChildView wrappers in step with the renderer's pages, so wrapper i matches
 * renderer.pages index i and renderer.allPages index i + 1, with a start bookend before them and
 * an end bookend after them. Adding or removing a view shifts currentIndex, renumbers pages and
 * reapplies each view's flipping offset from the current index, and every renderer change runs
 * between beginChange and endChange. A flip runs through beginFlip, onFlipStarted and
 * onFlipFinished, each emitting a message on the messages subject. Texture upkeep runs in
 * onFlipStopped, reached through UpdateRunnable once postDelayedUpdate posts it: textures far from
 * the current page are released and screenshots are taken for nearby pages.
 */
package flipboard.app.flipping;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.StateSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Container that flips between its flippable child views.
 */
public class FlipTarget extends FlipView2 {
    /**
     * Taken from decoration.fillColor and used only as the key for ScreenshotPool.getInstance.
     */
    public final int sourceId;

    private final int pageStyle;
    private final Typeface pageTypeface;
    private final String startPageName;
    private final String startPageTitle;
    private final String endPageName;
    private final String endPageTitle;
    /**
     * Either 6 or 4, from getDesiredNumberOfTextures; onFlipStopped splits it between pages behind
     * the current one (textureBudget) and pages ahead (the rest).
     */
    private final int textureCapacity;

    /**
     * Set and cleared in onAttachedToWindow and onDetachedFromWindow; UpdateRunnable runs no
     * texture pass while it is false.
     */
    boolean attached;

    /**
     * Carries FLIP_STARTED, FLIP_WILL_COMPLETE, FLIP_FINISHED, FLIPS_IDLE and
     * FLIP_NEXT_TO_LOAD_MORE events; beginFlip subscribes to FLIPS_IDLE after adding a placeholder
     * page.
     */
    public final StateSubject<FlipEvent, FlipUtil.Message> messages = new StateSubject<>();

    /**
     * Ordered the same as renderer.pages; after each add or remove, every wrapper's pageIndex
     * equals its position here.
     */
    protected final ArrayList<FlipChildView> flippableViews;

    /**
     * Decoration values feed the two bookend pages that addFlippableView creates when the renderer
     * has no pages yet; textureCapacity is read through the overridable
     * getDesiredNumberOfTextures.
     */
    public FlipTarget(Context context, PageDecoration decoration) {
        super(context,
                decoration.enabled,
                decoration.background,
                decoration.foreground);
        sourceId = decoration.fillColor;
        pageStyle = decoration.strokeColor;
        startPageName = decoration.title;
        startPageTitle = decoration.subtitle;
        endPageName = decoration.source;
        endPageTitle = decoration.author;
        endPageFlag = decoration.highlighted;
        pageTypeface = decoration.typeface;
        flippableViews = new ArrayList<>();
        textureCapacity = getDesiredNumberOfTextures();
        setChildrenDrawingOrderEnabled(true);
        postFlipTask = new IdleFlagResetter(this);
    }

    /**
     * One shared fill-parent params object used for every wrapper that addFlippableView attaches.
     */
    final FrameLayout.LayoutParams childLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    /**
     * Returns the wrapper's first child rather than the wrapper, or null for an index outside the
     * list.
     */
    public final View getFlippableChildAt(int index) {
        return index >= 0 && index < flippableViews.size() ? flippableViews.get(index).getChildAt(0) : null;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Rotates the drawing order so drawing starts at the current index; with childCount 5 and
        // currentIndex 3, i = 0..4 draws children 3, 4, 0, 1, 2.
        return (currentIndex + i) % childCount;
    }

    @Override
    public int getDesiredNumberOfTextures() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return 6;
        } else {
            return 4;
        }
    }

    public List<FlipChildView> getFlippableViews() {
        return flippableViews;
    }

    @Override
    public FlipChildView getCurrentView() {
        return getFlippableViewAt(currentIndex);
    }

    @Override
    protected FlipChildView getNextView() {
        return getFlippableViewAt(currentIndex + 1);
    }

    @Override
    protected FlipChildView getPreviousView() {
        return getFlippableViewAt(currentIndex - 1);
    }

    final FlipChildView getFlippableViewAt(int index) {
        // Out-of-range indices give null, so getNextView and getPreviousView return null at the
        // two ends of the list.
        return flippableViews == null || index >= flippableViews.size() || index < 0 ? null : flippableViews.get(index);
    }

    public boolean isFlippingEnabled() {
        return true;
    }

    /**
     * Highlight state handed to the end bookend page.
     */
    private final boolean endPageFlag;

    @Override
    protected final boolean canShowPage(FlipPage2 flipPage, int pageIndex) {
        // True when the index is in range and either the page still needs a bitmap or the wrapper
        // needs a redraw or is dirty; because isFlippingEnabled returns true here, the dirty test
        // inside the second branch only matters in a subclass that overrides it.
        return pageIndex >= 0 && pageIndex < getNumberOfPages() &&
               (flipPage.needsBitmap ||
                        (isFlippingEnabled() || flippableViews.get(pageIndex).dirty) &&
                        pageIndex >= 0 && pageIndex < flippableViews.size() &&
                        (flippableViews.get(pageIndex).needsRedraw || flippableViews.get(pageIndex).dirty));
    }

    /**
     * Walks up the parent chain until it reaches a FlipChildView and returns that wrapper's
     * visible flag; a parent that is not a View, including null, ends the walk with false.
     */
    public static boolean isFlippableViewVisible(View flippableView) {
        if (flippableView instanceof FlipChildView) {
            return ((FlipChildView) flippableView).visible;
        } else {
            ViewParent parent = flippableView.getParent();
            return parent instanceof View && isFlippableViewVisible((View) parent);
        }
    }

    @Override
    public final PageBitmap getPageInfo(int pageIndex) {
        if (pageIndex >= 0 && pageIndex < flippableViews.size()) {
            FlipChildView childView = flippableViews.get(pageIndex);
            // The screenshot comes from the pool shared under sourceId, not from a new capture per
            // call.
            return ScreenshotPool.getInstance(getContext(), sourceId).acquireScreenshot(childView);
        } else {
            return null;
        }
    }

    @Override
    public int getNumberOfPages() {
        return flippableViews.size();
    }

    @Override
    public final void flipToPage(int pageIndex, boolean useFancyFlip) {
        // Posted so the switch runs later on the handler; ViewSwitchRunnable then calls
        // superFlipToPage.
        DisplayUtil.post(new ViewSwitchRunnable(this, pageIndex, useFancyFlip));
    }

    /** Runs the base class page switch; used by {@link ViewSwitchRunnable}. */
    final void superFlipToPage(int pageIndex, boolean useFancyFlip) {
        super.flipToPage(pageIndex, useFancyFlip);
    }

    public final FlipChildView appendFlippableView(View child) {
        // Index -1 always appends, and a null child gives a wrapper with a null page.
        return addFlippableView(-1, child != null ? new ViewPage(child) : null, null);
    }

    /**
     * Inserts a view into the hierarchy at the given index, or appends it
     */
    public final synchronized FlipChildView addFlippableView(final int flipIndex, FlipPage child, ChildGenerator childGenerator) {
        DisplayUtil.trace("addFlippableView");

        // Inserting at or before the current index moves the current view one place right, so
        // currentIndex follows it; with currentIndex 2 and an insert at 1 it becomes 3. This is
        // skipped for the first view so that view stays at index 0.
        if (flipIndex >= 0 && flipIndex <= currentIndex && !flippableViews.isEmpty()) {
            ++currentIndex;
        }

        // Any index outside 0..size, including -1, turns into an append.
        final int flipIndexToUse = flipIndex >= 0 && flipIndex <= flippableViews.size() ? flipIndex : flippableViews.size();
        final boolean isAppending = flipIndexToUse == flippableViews.size();

        FlipChildView childView = new FlipChildView(getContext(), child, childGenerator, flipIndexToUse);
        // Only the very first view starts visible; later views wait until they become current.
        childView.setVisible(flippableViews.isEmpty());
        flippableViews.add(flipIndexToUse, childView);
        addView(childView, flipIndexToUse, childLayoutParams);

        // Wrappers after the insertion point each moved one place right, so their pageIndex is
        // renumbered.
        if (!isAppending) {
            for (int j = flipIndexToUse + 1; j < flippableViews.size(); ++j) {
                final FlipChildView flipChildView = flippableViews.get(j);
                flipChildView.pageIndex = j;
            }
        }
        // Offsets are i - currentIndex, negative behind the current view; an insert at or before
        // current refreshes indices 0 through the insert point, otherwise it refreshes the insert
        // point to the end.
        if (flipIndexToUse <= currentIndex) {
            for (int i = 0; i <= flipIndexToUse; ++i) {
                FlipChildView flipView = flippableViews.get(i);
                FlipUtil.setFlippingWithOffset(flipView, !paused, (i - currentIndex));
            }
        } else {
            for (int i = flipIndexToUse; i < flippableViews.size(); ++i) {
                FlipChildView flipView = flippableViews.get(i);
                FlipUtil.setFlippingWithOffset(flipView, !paused, (i - currentIndex));
            }
        }

        // When the renderer has no pages yet, set up the start and end bookend pages first.
        if (renderer.pages.size() == 0) {
            // Start the end page at the start position
            BackFlipFace startBookend = new BackFlipFace(this, renderer, startPageName, startPageTitle, pageStyle, pageTypeface);
            startBookend.setHighlighted(shouldHaveFlipToRefresh);
            startBookend.setAngle(0f);
            renderer.beginChange("setStartBookEndPage");
            try {
                if (renderer.startBookend != null) {
                    renderer.allPages.remove(renderer.startBookend);
                }
                renderer.startBookend = startBookend;
                // Index -1 keeps the start bookend outside the 0-based numbering of regular pages.
                startBookend.pageIndex = -1;
                // Held at the front of allPages, which is why regular page i sits at allPages
                // position i + 1.
                renderer.allPages.add(0, startBookend);
                startBookend.useAlternateBuffers = true;
            } finally {
                renderer.endChange();
            }

            // Start the end book page at the end position
            FrontFlipFace endBookend = new FrontFlipFace(this, renderer, endPageName, endPageTitle, pageStyle, pageTypeface);
            endBookend.setHighlighted(endPageFlag);
            // The end bookend starts at angle PI and the start bookend at 0, matching the rule in
            // setCurrentViewIndex: pages before the current one at 0, the current one and later
            // ones at PI.
            endBookend.setAngle((float) Math.PI);
            renderer.beginChange("setEndBookEndPage");
            try {
                if (renderer.endBookend != null) {
                    renderer.allPages.remove(renderer.endBookend);
                }
                renderer.endBookend = endBookend;
                renderer.allPages.add(endBookend);
                endBookend.useAlternateBuffers = true;
            } finally {
                renderer.endChange();
            }
        }

        // Updating the page 'just works' if the view size is not known. If the view size is
        // known, we'll update it here
        FlipPage2 page = new FlipPage2(this, renderer);
        // A page inserted before the current one starts at angle 0, and any other page starts at
        // PI.
        if (flipIndexToUse < currentIndex) {
            page.setAngle(0);
        } else {
            page.setAngle((float) Math.PI);
        }

        // Before the first layout the width is 0, and onLayout sets the geometry of every page
        // later.
        if (getWidth() > 0) {
            page.setLayout(isVertical(), getWidth(), getHeight(), getWidth(), getHeight(), 0, 0);
        }

        // Attach the newly created page to the renderer
        renderer.beginChange("addPage");
        try {
            // Regular pages depend on both bookends being in allPages for the +1 offset and the
            // index shifts below.
            if (renderer.startBookend == null || renderer.endBookend == null) {
                throw new RuntimeException("Set start and end bookend pages before adding regular pages");
            }
            // The list of all pages starts with the start bookend, so regular pages sit one further
            for (int i = flipIndexToUse + 1; i < renderer.allPages.size(); ++i) {
                // Every entry from the one now at regular index flipIndexToUse, end bookend
                // included, moves up one; with pages 0, 1, 2 and an insert at 1, old pages 1 and 2
                // become 2 and 3 and the new page takes index 1.
                renderer.allPages.get(i).pageIndex++;
            }
            page.pageIndex = flipIndexToUse;
            renderer.pages.add(flipIndexToUse, page);
            renderer.allPages.add(flipIndexToUse + 1, page);
        } finally {
            renderer.endChange();
        }

        return childView;
    }


    /**
     * Scans from the end and compares each wrapper's child by reference; a view that is not found
     * only logs a warning.
     */
    public final synchronized void removeFlippableView(View pageView) {
        int removeIndex = flippableViews.size() - 1;
        boolean found = false;
        while(removeIndex >= 0 && !found) {
            if (flippableViews.get(removeIndex).getChild() == pageView) {
                found = true;
            } else {
                removeIndex--;
            }
        }
        if (removeIndex >= 0) {
            removePage(removeIndex);
        } else {
            Log.w("flipping", Format.format("Can't find view %s in Flipping container while trying to remove it", pageView));
        }
    }

    /**
     * Removes a child view from the hierarchy
     */
    public final synchronized void removePage(int prepareIndex) {
        // Removes the wrapper and renderer page at prepareIndex and keeps currentIndex pointing at
        // a sensible view.
        FlipChildView newCurrentView = null;

        DisplayUtil.trace("removeFlippableView");

        FlipChildView childView = flippableViews.get(prepareIndex);

        // We're removing the current view, need to show the next view.
        if (prepareIndex == currentIndex) {
            // If we're not at the end of the list of flippable views, we can go to the next index.
            if (flippableViews.size() > currentIndex + 1) {
                newCurrentView = flippableViews.get(currentIndex + 1);
            } else if (currentIndex > 0) {
                // We're removing the last page, we have to go one back
                currentIndex--;
                newCurrentView = flippableViews.get(currentIndex);
                // The page that becomes current is set to angle PI, the angle current and later
                // pages take.
                renderer.getPage(currentIndex).setAngle((float)Math.PI);
            }

            if (newCurrentView != null) { 
                newCurrentView.setVisible(true);
            } else {
                // We don't have more flippable views.
                Log.w("flipping", "We're removing the only flippable view, that could be bad");
            }

            // If we're removing a view that is before the selected view, our content will be shifted.
            // Make sure the content stays on the same page.
        } else if (prepareIndex < currentIndex) {
            // A removal before the current view shifts it one place left, so the index follows it.
            currentIndex--;
        }
        flippableViews.remove(childView);
        removeView(childView);
        // Clears the wrapper's children as well as detaching the wrapper from this container.
        childView.removeAllViews();

        // Update the pages in the renderer
        renderer.beginChange("removePage");
        try {
            // Cancels any animation first and removes the page from the animator, so it no longer
            // animates after replacePage takes it out.
            FlipPage2 page = renderer.pages.remove(prepareIndex);
            if (page.isActive) {
                if (page.hasAnimation) {
                    renderer.animator.cancel(page.animation);
                }
                renderer.animator.remove(page);
            }
            renderer.replacePage(null, page, true);
            // Plus one because allPages starts with the start bookend; every later entry, end
            // bookend included, then loses one from its index.
            renderer.allPages.remove(prepareIndex + 1);
            for (int i = prepareIndex + 1; i < renderer.allPages.size(); ++i) {
                renderer.allPages.get(i).pageIndex--;
            }
        } finally {
            renderer.endChange();
        }

        // Update the view pager view
        for (int i = prepareIndex; i < flippableViews.size(); ++i) {
            FlipChildView flipView = flippableViews.get(i);
            flipView.pageIndex = i;
        }

        for (int i = prepareIndex; i < flippableViews.size(); ++i) {
            FlipChildView flipView = flippableViews.get(i);
            FlipUtil.setFlippingWithOffset(flipView, !paused, (i - currentIndex));
        }
    }

    /**
     * Always replaces the wrapper at index 0 and keeps its visibility; renderer pages are left
     * untouched, and addView without an index places the new wrapper last among the children.
     */
    public final void swapFlippableView(FlipPage newPage) {
        DisplayUtil.trace("swapFlippableView");
        int flipIndexToUse = 0;
        if (flippableViews.size() > 0) {
            FlipChildView newChildView = new FlipChildView(getContext(), newPage, null, flipIndexToUse);
            FlipChildView oldChildView = flippableViews.get(flipIndexToUse);
            newChildView.setVisible(oldChildView.visible);
            flippableViews.remove(flipIndexToUse);
            flippableViews.add(flipIndexToUse, newChildView);
            removeView(oldChildView);
            oldChildView.removeAllViews();
            addView(newChildView);
        } else {
            Log.w("flipping", Format.format("Invalid index (%s) to swap for child (%s)", flipIndexToUse, newPage.getClass()));
        }
    }

    /**
     * Waits until at least 350 ms after resumeTime, and never less than 100 ms; 100 ms after
     * resume gives a 250 ms delay, and 300 ms after resume gives 100 ms.
     */
    public final void scheduleUpdate() {
        if (!paused) {
            long millisSinceResume = System.currentTimeMillis() - resumeTime;
            long delay = Math.max(350 - millisSinceResume, 100);
            postDelayedUpdate((int) delay);
        }
    }

    /**
     * Requests are coalesced: only the one that finds the counter at 0 posts updateTask, and later
     * ones only add to the count. The counter returns to 0 in onFlipStopped's compareAndSet or in
     * UpdateRunnable, so the next request posts again.
     */
    public final void postDelayedUpdate(int delay) {
        if (pendingUpdates.getAndIncrement() == 0) {
            DisplayUtil.mainHandler.postDelayed(updateTask, delay);
        }
    }

    @Override
    public final void onFlipStarted(FlipUtil.Direction direction) {
        // NEXT from the last view or PREVIOUS from the first has nowhere to go, so only an error
        // is logged.
        boolean endOfList = (direction == FlipUtil.Direction.NEXT && currentIndex >= flippableViews.size() - 1) ||
                (direction == FlipUtil.Direction.PREVIOUS && currentIndex == 0);

        if (endOfList) {
            Log.e("flipping", "flipWillComplete was called when we were already at the beginning or end. Ignoring");
        } else {
            FlipChildView old = flippableViews.get(currentIndex);

            // Check for sub page and update position
            FlipChildView nextChild;
            boolean nextSubPage = false;
            int nextViewIndex = 0;

            renderer.beginChange("flipWillComplete");
            try {
                // A view with several sub pages steps within them before the container index
                // moves; with page count 3 on sub page 1, NEXT selects sub page 2 and currentIndex
                // stays the same.
                if (old.page != null && old.page.getPageCount() > 1) {
                    int lookAtIndex = old.page.getCurrentPage();
                    if (direction == FlipUtil.Direction.NEXT && lookAtIndex < old.page.getPageCount() - 1) {
                        nextViewIndex = lookAtIndex + 1;
                        nextSubPage = true;
                    } else if (direction == FlipUtil.Direction.PREVIOUS && lookAtIndex > 0) {
                        nextViewIndex = lookAtIndex - 1;
                        nextSubPage = true;
                    }
                }

                if (!nextSubPage) {
                    // currentIndex changes inside the renderer change, so the renderer does not
                    // see a half-finished update.
                    currentIndex += (direction == FlipUtil.Direction.NEXT ? 1 : -1);
                }

            } finally {
                renderer.endChange();
            }

            nextChild = flippableViews.get(currentIndex);
            if (nextSubPage) {
                old.page.setNextViewIndex(nextViewIndex);
            }

            // The page swap runs on the render thread, and requestRender makes sure it is drawn.
            renderer.runOnRenderThread(new PageShowRunnable(this, nextSubPage, old, nextViewIndex, nextChild));
            glView.requestRender();

            flipCompleting = true;

            // Emit the message that the flip will complete
            messages.emit(FlipEvent.obtain(this, FlipUtil.Message.FLIP_WILL_COMPLETE, direction));
            FlipUtil.willCompleteFlip(this, direction);
        }
    }

    /** True once a flip has been reported as going to complete. */
    boolean flipCompleting;

    /** Posts a texture pass, so pages whose views changed get fresh screenshots. */
    public final void refresh() {
        scheduleUpdate();
    }

    /** Drops the placeholder page that a sub-page flip added, once the flips are idle. */
    final void handleFakeView(View fakeView) {
        if (fakeView != null) {
            removeFlippableView(fakeView);
        }
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
        // FLIPS_IDLE is the event FakeViewNextSubscriber waits for after beginFlip adds a
        // placeholder page.
        messages.emit(FlipEvent.obtain(this, FlipUtil.Message.FLIPS_IDLE, null));
        DisplayUtil.post(new RefreshRunnable(this));
    }

    @Override
    protected final void onRefreshNext() {
        super.onRefreshNext();
        messages.emit(FlipEvent.obtain(this, FlipUtil.Message.FLIP_NEXT_TO_LOAD_MORE, null));
    }

    /**
     * Wall-clock milliseconds of the last accepted timed flip; startTimedFlip compares it against
     * duration.
     */
    private long lastTimedFlipTime;

    /**
     * With duration 500 and the last timed flip at 1000 ms, a call at 1300 ms returns null.
     * Otherwise bitmaps are bound to the current and next pages if still missing, a NEXT flip
     * starts, and the returned task animates the page; null also comes back when startFlip gives
     * no page.
     */
    public final CancellableFlipTask startTimedFlip(final float initialVelocity, int duration) {
        lastTouchTime = SystemClock.elapsedRealtime();
        final long currentTime = System.currentTimeMillis();
        // Allow at most one timed flip per duration
        if (currentTime - lastTimedFlipTime >= duration) {
            lastTimedFlipTime = currentTime;
            int bindIndex = getCurrentViewIndex();
            if (renderer.getPage(bindIndex).needsBitmap) {
                renderer.getPage(bindIndex).setBitmap(getPageInfo(bindIndex));
            }

            if (renderer.getPage(bindIndex + 1).needsBitmap) {
                renderer.getPage(bindIndex + 1).setBitmap(getPageInfo(bindIndex + 1));
            }

            FlipPage2 page = startFlip(FlipUtil.Direction.NEXT, 0, 0);
            if (page != null) {
                page.isLoading = true;
                TimedFlipTask task = new TimedFlipTask(this, initialVelocity, duration, page);
                page.animation = task;
                page.hasAnimation = true;
                return task;
            }
        }
        return null;
    }

    @Override
    public void onFlipFinished(FlipUtil.Direction direction) {

        // Number of flips
        spareInt++;

        // Largest page number seen
        flipStep = Math.max(flipStep, currentIndex + 1);

        // textureBudget is the number of pages behind the current one that keep textures, and
        // pages ahead get textureCapacity minus it. Repeated NEXT flips shrink it by 3 down to 2,
        // and repeated PREVIOUS flips grow it by 3 up to capacity - 2. A change of direction moves
        // it by 1 instead: with capacity 6 and budget 1, the first NEXT gives 2, then PREVIOUS
        // gives 1, and PREVIOUS again gives 4.
        if (lastDirection == direction) {
            if (direction == FlipUtil.Direction.NEXT) {
                textureBudget = Math.max(2, textureBudget - 3);
            } else {
                textureBudget = Math.min(textureCapacity - 2, textureBudget + 3);
            }
        } else {
            switch (direction) {

                case NEXT:
                    textureBudget = Math.min(textureCapacity - 1, textureBudget + 1);
                    break;
                case PREVIOUS:
                    textureBudget = Math.max(1, textureBudget - 1);
                    break;
                default:
                    break;
            }
            // Only updated on a change of direction, since otherwise it already equals direction.
            lastDirection = direction;
        }

        messages.emit(FlipEvent.obtain(this, FlipUtil.Message.FLIP_FINISHED, direction));
    }

    @Override
    public void onAttachedToWindow() {
        // Set before super runs, so an update posted during attach is not dropped by
        // UpdateRunnable.
        attached = true;
        super.onAttachedToWindow();
        scheduleRefresh();

        // A new listener is made on every attach and removed again on detach.
        preDrawListener = new PreDrawPostListener(this);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    public void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
        // Every page is marked dirty, the state onFlipStopped gives released textures, so nothing
        // counts as holding a texture while detached.
        renderer.beginChange("clearTextures");
        try {
            for (int index = 0; index < flippableViews.size(); ++index) {
                FlipPage2 p = renderer.getPage(index);
                p.isDirty = true;
            }
            renderer.glSurfaceView.requestRender();
        } finally {
            renderer.endChange();
        }

        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
        }
    }

    /**
     * Kept only so onDetachedFromWindow can remove the same listener it added.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public final void updateFlippableViews() {
        for (int i = flippableViews.size() - 1; i >= 0; --i) {
            FlipChildView flipView = flippableViews.get(i);
            // Offset is the signed distance from the current view, negative for views behind it.
            FlipUtil.setFlippingWithOffset(flipView, !paused, i - currentIndex);
        }
    }


    /**
     * Count of update requests since the last reset; 0 means no updateTask is pending.
     */
    final AtomicInteger pendingUpdates = new AtomicInteger();
    /**
     * One reused set of counters, cleared at the start of each onFlipStopped pass and filled in by
     * checkPageTexture.
     */
    private final FlipTimingState timingState = new FlipTimingState(this);
    private FlipUtil.Direction lastDirection;
    /**
     * Starts at 1 and is adjusted after each flip in onFlipFinished.
     */
    private int textureBudget = 1;

    /**
     * Decides whether one page near the current one gets a fresh screenshot now or waits, and
     * counts the outcome in state. A page still being invalidated is deferred (endX, plus endY for
     * large invalidations), and so is any page once the 12 ms pass budget has run out (deltaX);
     * deferred counts make onFlipStopped post another pass.
     */
    private void checkPageTexture(int pageIndex, FlipTimingState state) {
        if (pageIndex >= 0 && pageIndex < flippableViews.size()) {
            FlipPage2 page = renderer.getPage(pageIndex);
            FlipChildView flipView = flippableViews.get(pageIndex);
            int distanceFromCurrent = pageIndex > currentIndex ? pageIndex - currentIndex : currentIndex - pageIndex;
            // Farther pages wait longer for invalidations to settle; at distance 2 the window is
            // 310 ms for invalidations and 160 ms for large ones.
            int timeSinceLastDrawThreshold = distanceFromCurrent * 30 + 250;
            boolean isRecentlyInvalidated = flipView.invalidated && ((state.startTime - flipView.lastInvalidateTime) < timeSinceLastDrawThreshold);
            boolean isRecentlyLargeInvalidated = flipView.needsRedraw && ((state.startTime - flipView.lastLargeInvalidateTime) < timeSinceLastDrawThreshold - 150);

            // Cleared before the early returns, so a checked page counts as holding its texture
            // even when no new screenshot is taken.
            page.isDirty = false;

            if (!page.needsBitmap) {

                if (!flipView.invalidated) {
                    return;
                }

                // A view invalidated within the window is likely still changing, so the capture
                // waits for a later pass.
                if (isRecentlyInvalidated) {
                    state.endX++;
                    if (isRecentlyLargeInvalidated) {
                        state.endY++;
                    }
                    return;
                }

                if (state.running) {
                    state.deltaX++;
                    return;
                }

                state.startY++;

            } else {

                // A page that needs its first bitmap is captured without waiting when it is the
                // current page; neighbours that are still changing wait.
                if (distanceFromCurrent > 0 && (isRecentlyLargeInvalidated || (!flipView.needsRedraw && isRecentlyInvalidated))) {
                    state.deltaX++;
                    return;
                }

                if (state.running) {
                    state.deltaX++;
                    return;
                }

                state.startX++;

            }

            DisplayUtil.trace("FlipTransitionViews:checkPageTexture");

            boolean success = false;

            // Captures only while no flips or animations run; a failed or skipped capture counts
            // in deltaX so another pass is posted.
            if (runningFlips.get() == 0 && FlipUtil.getRunningAnimations() == 0) {

                ScreenshotPool screenshotPool = ScreenshotPool.getInstance(getContext(), sourceId);
                PageBitmap bitmap = screenshotPool.acquireScreenshot(flipView);
                if (bitmap != null) {
                    page.setBitmap(bitmap);
                    flipView.needsRedraw = false;
                    flipView.invalidated = false;
                    success = true;
                }

            }

            if (!success) {
                state.deltaX++;
            }

            if (!state.running) {
                // Once wall time passes startTime + 12, every later page in this pass is deferred.
                state.running = (System.currentTimeMillis() > state.endTime);
            }

        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long startMeasure = System.currentTimeMillis();

        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));

        // The GL view is measured again only when its size differs from the spec.
        if (glView.getMeasuredWidth() != MeasureSpec.getSize(widthMeasureSpec) || glView.getMeasuredHeight() != MeasureSpec.getSize(heightMeasureSpec)) {
            glView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Each wrapper gets exactly the same specs as this container.
        for (View flillableView : flippableViews) {
            flillableView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        long startLayout = System.currentTimeMillis();

        // Every wrapper fills the whole area, and page and bookend geometry comes from the base
        // class's viewWidth, viewHeight and vertical values; this needs the bookends that
        // addFlippableView created with the first view.
        super.onLayout(changed, left, top, right, bottom);

        renderer.beginChange("onLayout");
        try {
            if (flippableViews.size() > 0) {
                int width = right - left;
                int height = bottom - top;

                // Lay out each child and update the geometry of its page
                for (int i = flippableViews.size() - 1; i >= 0; --i) {
                    flippableViews.get(i).layout(0, 0, width, height);
                    renderer.getPage(i).setLayout(vertical, viewWidth, viewHeight, viewWidth, viewHeight, 0, 0);
                }
                renderer.startBookend.setLayout(vertical, viewWidth, viewHeight, viewWidth, viewHeight, 0, 0);
                renderer.endBookend.setLayout(vertical, viewWidth, viewHeight, viewWidth, viewHeight, 0, 0);
            }
        } finally {
            renderer.endChange();
        }
    }


    public synchronized void setCurrentViewIndex(int index) {
        DisplayUtil.trace("setCurrentViewIndex");
        // Clamped against size - 1 by CommonUtils.clamp; a change only logs a warning and the
        // clamped value is used.
        int clamped = CommonUtils.clamp(index, flippableViews.size() - 1);
        if (clamped != index) {
            Log.w("flipping",
                    Format.format("Invalid index set in SetCurrentViewIndex (%s). Valid range = 0 - %s. Clamped to %s",
                            index, flippableViews.size() - 1, clamped));
        }
        if (clamped != currentIndex) {
            /* show the selected view and hide the previous one */
            flippableViews.get(clamped).setVisible(true);
            if (currentIndex >= 0 && currentIndex < flippableViews.size()) {
                flippableViews.get(currentIndex).setVisible(false);
            }
            currentIndex = clamped;
            // Pages before the new current one are set to angle 0, and the current one and later
            // ones to PI.
            for (int i = 0; i < clamped; ++i) {
                renderer.getPage(i).setAngle(0);
            }
            for (int i = clamped; i < flippableViews.size(); ++i) {
                renderer.getPage(i).setAngle((float)Math.PI);
            }
            updateFlippableViews();
            // Offsets are refreshed and the flips are marked idle only when the index actually
            // changed.
            FlipUtil.setFlipsIdle(this);
        }
    }


    @Override
    protected void onPageChanged(int index) {
        // The page just shown is current, so its redraw and invalidate flags are cleared.
        FlipChildView currentView = flippableViews.get(index);
        currentView.needsRedraw = false;
        currentView.invalidated = false;

        super.onPageChanged(index);
    }

    @Override
    public void onFlipStopped() {

        // Texture pass for the current position; a paused target skips it and posts nothing.
        if (paused) {
            return;
        }

        long now = System.currentTimeMillis();

        FlipTimingState state = timingState;
        int currentPass = pendingUpdates.get();

        state.startTime = System.currentTimeMillis();
        // Gives checkPageTexture a 12 ms budget before it starts deferring captures.
        state.endTime = state.startTime + 12;
        state.deltaY = 0;
        state.deltaX = 0;
        state.endY = 0;
        state.endX = 0;
        state.startY = 0;
        state.startX = 0;
        state.running = false;

        int size = flippableViews.size();

        boolean runningAnimation = isFlipBusy();

        if (!runningAnimation) {

            // Release backlog textures
            int toRelease = textureBudget;
            // Releases textures more than textureBudget pages behind the current one; with
            // currentIndex 5 and budget 1, pages 3 to 0 are marked dirty and page 4 keeps its
            // texture.
            for (int diff = currentIndex - (toRelease + 1); diff >= 0; --diff) {
                FlipPage2 page = renderer.getPage(diff);
                if (!page.needsBitmap && !page.isDirty) {
                    page.isDirty = true;
                    state.deltaY++;
                }
            }

            // toRelease is reused as the number of pages ahead that keep textures; with capacity 6
            // and budget 1 it is 5, so pages from currentIndex + 6 onwards are released.
            toRelease = textureCapacity - toRelease;
            for (int diff = currentIndex + (toRelease + 1); diff < size; ++diff) {
                FlipPage2 page = renderer.getPage(diff);
                if (!page.needsBitmap && !page.isDirty) {
                    page.isDirty = true;
                    state.deltaY++;
                }
            }

            // A flip started meanwhile, so no captures and no new pass are posted here.
            if (runningFlips.get() > 0) {
                return;
            }

            // If the screenshot pool does not have bitmaps available
            // we can defer the whole update routine.
            if (ScreenshotPool.getInstance(getContext(), sourceId).hasPooled() && renderer.tryBeginChange("checkTextures")) {
                try {

                    // Checks the current page first, then works outward by distance, alternating
                    // ahead and behind; with 5 ahead and 1 behind, distance 1 checks both sides
                    // and distances 2 to 5 check only ahead.
                    checkPageTexture(currentIndex, timingState);

                    // Check the pages on both sides of the current one
                    int budget = Math.max(textureBudget, toRelease);
                    for (int diff = 1; diff <= budget; ++diff) {
                        if (diff <= toRelease) {
                            checkPageTexture(currentIndex + diff, state);
                        }
                        if (diff <= textureBudget) {
                            checkPageTexture(currentIndex - diff, state);
                        }
                    }

                    // Another pass is posted when anything was deferred, or when new requests
                    // arrived since currentPass was read (compareAndSet fails). Otherwise the
                    // counter drops to 0 so the next postDelayedUpdate posts again.
                    if (runningFlips.get() == 0
                            && (state.deltaX + state.endX + state.endY > 0 || !pendingUpdates.compareAndSet(currentPass, 0))) {
                        DisplayUtil.postDelayed(50, updateTask);
                    }

                } finally {
                    renderer.endChange();
                }
            } else {
                // No pooled bitmap or the renderer busy: the pass retries in 50 ms.
                DisplayUtil.postDelayed(50, updateTask);
            }

        }
    }

    @Override
    public final void dumpPages() {
        super.dumpPages();
        int i = 0;
        for (FlipChildView childView : flippableViews) {
            // Logs each wrapper's visibility after the base class dump.
            Log.i("flipping", Format.format("Page %s visible: %s, container: %s", i, childView.visible, childView));
            ++i;
        }
    }

    Runnable postFlipTask;
    /**
     * One shared runnable posted by postDelayedUpdate and by onFlipStopped.
     */
    final Runnable updateTask = new UpdateRunnable(this);

    /**
     * Prepares the bitmap of the neighbouring page and starts a flip in the supplied direction.
     * Returns the flipping page, or null if no flip starts.
     */
    @Override
    protected final FlipPage2 beginFlip(FlipUtil.Direction direction, float startX, float startY, boolean auto) {
        // Starts only when idle or no flips run; the do-while(false) lets each break leave early
        // and return null.
        FlipPage2 flipPage = null;
        if (isIdle() || runningFlips.get() <= 0) {
            do {
                if (flippableViews.isEmpty()) {
                    break;
                }

                FlipChildView current = flippableViews.get(currentIndex);
                FlipPage flsPage = current.page;

                boolean nextSubPage = false;
                boolean appendCheckView = false;
                int nextViewIndex = 0;

                // Moving within the current view's sub pages draws the next sub page into a
                // screenshot bound to the adjacent renderer page, so the flip animates inside the
                // same view.
                if (flsPage != null && flsPage.getPageCount() > 1) {

                    int lookAtIndex = flsPage.getCurrentPage();

                    if (direction == FlipUtil.Direction.NEXT && lookAtIndex < flsPage.getPageCount() - 1) {
                        nextViewIndex = lookAtIndex + 1;
                        nextSubPage = true;
                    } else if (direction == FlipUtil.Direction.PREVIOUS && lookAtIndex > 0) {
                        nextViewIndex = lookAtIndex - 1;
                        nextSubPage = true;
                    }

                    if (nextSubPage) {
                        int bindView;
                        switch (direction) {
                            case NEXT: {
                                bindView = currentIndex + 1;
                                // No page after the last view: a placeholder view tagged "fake" is
                                // appended to flip onto.
                                if (bindView == flippableViews.size()) {
                                    // Add a placeholder page so there is a page to flip to
                                    View fakeView = new View(getContext());
                                    fakeView.setTag("fake");
                                    appendFlippableView(fakeView);
                                    appendCheckView = true;
                                }
                                renderer.getPage(currentIndex - 1).setAngle(0);
                                break;
                            }
                            case PREVIOUS: {
                                int newMin = currentIndex - 1;
                                bindView = Math.max(0, newMin);
                                if (newMin != bindView) {
                                    // Add a placeholder page so there is a page to flip to
                                    View fakeView = new View(getContext());
                                    fakeView.setTag("fake");
                                    // Inserting the placeholder at 0 makes addFlippableView move
                                    // currentIndex up by one, so the current view keeps its place.
                                    addFlippableView(0, new ViewPage(fakeView), null);
                                    appendCheckView = true;
                                }
                                // Sets the current page to angle PI before the flip starts.
                                renderer.getPage(currentIndex).setAngle((float) Math.PI);
                                break;
                            }
                            default:
                                bindView = currentIndex - 1;
                                break;
                        }

                        // The sub page content is drawn into the neighbour's bitmap, and the
                        // neighbour's redraw flags are cleared so checkPageTexture does not
                        // capture over it.
                        if (bindView < flippableViews.size()) {
                            FlipPage2 next = renderer.getPage(bindView);

                            ScreenshotPool screenshotPool = ScreenshotPool.getInstance(getContext(), sourceId);
                            PageBitmap bitmap = screenshotPool.takeScreenshot();
                            bitmap.drawPage(flsPage, nextViewIndex);

                            next.setBitmap(bitmap);

                            flippableViews.get(bindView).needsRedraw = false;
                            flippableViews.get(bindView).invalidated = false;
                        }
                    }
                }

                if (!nextSubPage) {
                    int bindIndex;

                    switch (direction) {
                        case NEXT:
                            bindIndex = currentIndex + 1;
                            break;
                        case PREVIOUS:
                            bindIndex = currentIndex - 1;
                            break;
                        default:
                            bindIndex = currentIndex - 1;
                            break;
                    }

                    FlipPage2 next = renderer.getPage(bindIndex);
                    // A plain move between views redraws the neighbour from its current sub page
                    // only when the current view has several sub pages.
                    if (flsPage != null && flsPage.getPageCount() > 1 && bindIndex < flippableViews.size() && bindIndex >= 0) {

                        FlipChildView flipChildView = flippableViews.get(bindIndex);
                        // Don't allow flips onto a placeholder page
                        if (flipChildView.getChild() != null && flipChildView.getChild().getTag() == "fake") {
                            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                            break;
                        }
                        ScreenshotPool screenshotPool = ScreenshotPool.getInstance(getContext(), sourceId);

                        PageBitmap bitmap = screenshotPool.takeScreenshot();
                        bitmap.drawPage(flipChildView.page, flipChildView.page.getCurrentPage());

                        next.setBitmap(bitmap);

                        flipChildView.needsRedraw = false;
                        flipChildView.invalidated = false;
                    }

                }

                flipPage = super.beginFlip(direction, startX, startY, auto);
                // After a placeholder was added, FakeViewNextSubscriber is notified on the main
                // thread when FLIPS_IDLE arrives.
                if (appendCheckView) {
                    Observable<FlipEvent> observable = messages
                            .observeOnly(FlipUtil.Message.FLIPS_IDLE)
                            .observeOn(AndroidSchedulers.mainThread());

                    observable.subscribe(new FakeViewNextSubscriber(this));
                }

                // Emitted for every flip that got this far, even when the base class returns null.
                messages.emit(FlipEvent.obtain(this, FlipUtil.Message.FLIP_STARTED, direction));

            } while (false);
        }
        return flipPage;
    }

}
