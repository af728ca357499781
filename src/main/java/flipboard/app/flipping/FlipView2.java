package flipboard.app.flipping;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.HasState;
import flipboard.toolbox.rx.StateSubject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper class for creating an OpenGL backed view that allows flipping of pages in 3D.
 * <p>
 * It provides all the logic for starting, stopping, animating and rendering flips.
 * <p>
 * Subclasses must define methods for retrieving views that represent the previous, current and next views.
 */
public abstract class FlipView2 extends FrameLayout implements HasState<FlipView2.State> {
    public enum State {
        FLIPPING,
        IDLE
    }

    /** Emits this view when a flip starts (FLIPPING) and when all flips have ended (IDLE). */
    public final StateSubject<FlipView2, FlipView2.State> flipStates = new StateSubject<>();
    private State state = State.IDLE;
    public boolean longPressDetected;
    protected boolean paused;
    protected long resumeTime;
    protected long lastTouchTime;
    protected FlipUtil.Direction direction;
    protected float touchDownY;
    protected float touchDownX;
    public float dragOffset;
    public float dragResidual;
    private float lastTouchOffset;
    protected float flipAngle;
    protected float prevAngle;
    protected float angularVelocity;
    protected boolean isBookend;
    public final int touchSlop;
    protected boolean touchCancelled;
    public int currentIndex;
    public int flipStep;
    public int viewWidth;
    public int viewHeight;
    protected boolean isIdle = true;
    public int spareInt;
    public boolean shouldHaveFlipToRefresh = true;
    protected AtomicInteger runningFlips = new AtomicInteger();
    protected int pageSequence;
    protected long lastFlipTime;
    private final GestureDetector gestureDetector;
    private final int flipDuration;
    protected final boolean vertical;
    protected GLSurfaceView glView;
    public FlipHost renderer;

    public FlipView2(Context context, boolean vertical, Drawable flipSound, Drawable flipToRefreshArrow) {
        super(context);
        this.vertical = vertical;
        FlipUtil.clearRunningAnimations();

        glView = new TranslucentGLSurfaceView(this, context);
        addView(glView);
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        glView.setZOrderOnTop(true);
        renderer = new FlipHost(this, vertical, flipSound, flipToRefreshArrow);
        glView.setRenderer(renderer);
        renderer.desiredTextureCount = getDesiredNumberOfTextures();
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        currentIndex = 0;
        flipStep = 1;
        if (vertical) {
            flipDuration = 550;
        } else {
            flipDuration = 350;
        }
        gestureDetector = new GestureDetector(getContext(), new LongPressListener(this));
    }

    @Override
    public boolean gatherTransparentRegion(Region region) {
        return true;
    }

    public int getDesiredNumberOfTextures() {
        return 4;
    }

    /**
     * Return the current view index
     *
     * @return current view index.
     */
    public int getCurrentViewIndex() {
        return currentIndex;
    }

    /**
     * Return the view for the current index (as returned from {@link #getCurrentViewIndex()}
     *
     * @return view for current index.
     */
    public abstract View getCurrentView();

    /**
     * Return the view for the index before the current index (as returned from {@link #getCurrentViewIndex()}
     *
     * @return view for the index before the current index.
     */
    protected abstract View getPreviousView();

    /**
     * Return the view for the index after the current index (as returned from {@link #getCurrentViewIndex()}
     *
     * @return view for the index after the current index.
     */
    protected abstract View getNextView();

    /**
     * Return the number of pages.
     *
     * @return the number of pages.
     */
    public abstract int getNumberOfPages();

    /**
     * Return page info for a specific index.
     *
     * @param pageIndex the index to find data for.
     * @return the data for the view as a {@link PageBitmap}
     */
    public abstract PageBitmap getPageInfo(int pageIndex);

    /**
     * Callback method that is fired when the user happens to hit the end of the page list
     */
    protected void onRefreshNext() {
    }

    /**
     * Callback method that is fired when the user happens to hit the beginning of the page list
     */
    public void onRefreshPrevious() {
    }

    /**
     * Takes touch events, reads information from {@link MotionEvent#getX()} and {@link MotionEvent#getAction()}
     * and uses them to determine if the view should start flipping.
     * <p>
     * When a flip is started this method will start tracking the {@link FlipPage2} and make sure to pass on the position
     * updates from {@link MotionEvent#getX()} to it.
     *
     * @param event motion event passed from the touch listener
     * @return true if the flip starts handling the event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return handleTouch(event);
    }

    public boolean isFlipAllowed() {
        return true;
    }

    /**
     * Produce touch offsets to be used in the flip calculation
     *
     * @param event the motion event that triggers the touch action
     * @return offset of the touch event
     */
    private float getTouchOffset(MotionEvent event) {
        if (vertical) {
            return event.getY() - viewHeight / 2;
        } else {
            return event.getX() - viewWidth / 2;
        }
    }

    private boolean handleTouch(MotionEvent sender) {
        lastTouchTime = SystemClock.elapsedRealtime();

        if (sender.getAction() == MotionEvent.ACTION_DOWN) {
            touchCancelled = false;
        }
        if (touchCancelled) {
            return false;
        }

        int action = sender.getAction();
        action &= MotionEvent.ACTION_MASK;

        FlipPage2 currentPage = renderer.getPage(currentIndex);
        if (currentPage == null) {
            return false;
        }

        if (sender.getPointerCount() > 1) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = sender.getX();
                touchDownY = sender.getY();
                lastTouchOffset = getTouchOffset(sender);
                break;

            case MotionEvent.ACTION_MOVE: {
                if (!isFlipAllowed() && runningFlips.get() > 0) {
                    return false;
                }
                float deltaX, deltaY;
                if (vertical) {
                    deltaX = touchDownY - sender.getY();
                    deltaY = touchDownX - sender.getX();
                } else {
                    deltaX = touchDownX - sender.getX();
                    deltaY = touchDownY - sender.getY();
                }

                float absDeltaY = Math.abs(deltaY);
                if (absDeltaY > getCancelDistance() && absDeltaY > Math.abs(deltaX)) {
                    touchCancelled = true;
                    return false;
                }

                if (deltaX > touchSlop) {
                    View nextView = getNextView();
                    FlipPage2 fromPage = startFlip(FlipUtil.Direction.NEXT, sender.getX(), sender.getY());
                    if (fromPage != null) {
                        handleDrag(sender);
                    }
                    return true;
                } else if (deltaX < -touchSlop) {
                    View prevView = getPreviousView();
                    FlipPage2 fromPage = startFlip(FlipUtil.Direction.PREVIOUS, sender.getX(), sender.getY());
                    if (fromPage != null) {
                        handleDrag(sender);
                    }
                    return true;
                }
                lastTouchOffset = getTouchOffset(sender);
            }
        }
        return false;
    }

    public int getCancelDistance() {
        return touchSlop * 3;
    }

    protected final FlipPage2 startFlip(FlipUtil.Direction dir, float x, float y) {
        return beginFlip(dir, x, y, false);
    }

    protected FlipPage2 beginFlip(FlipUtil.Direction dir, float startX, float startY, boolean auto) {
        FlipUtil.startFlip((FlipTarget) this, dir);
        state = State.FLIPPING;
        flipStates.emit(this);
        int fromIndex = -1;
        int toIndex = -1;
        switch (dir) {
            case NEXT:
                fromIndex = currentIndex;
                toIndex = currentIndex + 1;
                isBookend = currentIndex == getNumberOfPages() - 1;
                prevAngle = (float) Math.PI;
                flipAngle = (float) Math.PI;
                angularVelocity = 0;
                break;

            case PREVIOUS:
                fromIndex = currentIndex - 1;
                isBookend = currentIndex == 0;
                prevAngle = 0;
                flipAngle = 0;
                angularVelocity = 0;
                toIndex = currentIndex;
                break;
        }

        if (isBookend) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }

        FlipPage2 fromPage;
        if (!auto) {
            fromPage = preparePage(fromIndex);
            preparePage(toIndex);
        } else {
            fromPage = renderer.getPage(fromIndex);
        }

        if (fromPage == null) {
            return null;
        }

        renderer.flipActive = true;
        int textureIndex = pageSequence;
        // Start a new flip
        isIdle = false;

        float halfWidth;
        float touchPosition;
        if (vertical) {
            halfWidth = viewHeight / 2;
            touchPosition = startY;
        } else {
            halfWidth = viewWidth / 2;
            touchPosition = startX;
        }
        float clampedOffset = CommonUtils.clamp(touchPosition - halfWidth, -halfWidth, halfWidth);
        if (clampedOffset >= 0) {
            dragOffset = Math.max(clampedOffset, halfWidth / 2);
        } else {
            dragOffset = Math.min(clampedOffset, -halfWidth / 2);
        }
        dragResidual = clampedOffset - dragOffset;
        direction = dir;
        lastFlipTime = System.currentTimeMillis();

        if (!fromPage.isActive) {
            runningFlips.incrementAndGet();
            fromPage.isActive = true;
        }
        fromPage.isLoading = true;
        fromPage.drawCount = 0;
        fromPage.textureRef = textureIndex;
        fromPage.isHidden = false;
        fromPage.setAngle(flipAngle);

        return fromPage;
    }

    /**
     * Pass motion events from touch events to flipping of pages.
     *
     * @param event the event passed from the touch listener.
     * @return <code>true</code> if the event was used
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (!touchCancelled && !isIdle) {
            // Fast-path touch handling if we're already flipping pages around
            handleDrag(event);
            return true;
        }
        return handleTouch(event) || !touchCancelled;
    }

    private void handleDrag(MotionEvent e) {

        FlipPage2 currentPage;
        renderer.beginChange("onTouchEvent");
        try {
            if (direction == FlipUtil.Direction.NEXT) {
                currentPage = renderer.getPage(currentIndex);
            } else {
                currentPage = renderer.getPage(currentIndex - 1);
            }
        } finally {
            renderer.endChange();
        }
        if (currentPage == null) {
            Log.w("Flipping", "No valid page in onTouchEvent, this is probably a bug.");
            return;
        }

        float newAngle = 0;
        boolean sameOffset = false;
        if (e.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_MOVE == e.getAction() || MotionEvent.ACTION_UP == e.getAction()) {
            // mark the pager as being actively touched so that it's not automatically flipped
            currentPage.isLoading = true;

            float newTouchOffset = getTouchOffset(e);
            // Check if two frames have the same position
            sameOffset = lastTouchOffset == newTouchOffset;
            if (!sameOffset) {
                lastTouchOffset = newTouchOffset;

                float actualOffset = dragOffset - lastTouchOffset;
                if (direction == FlipUtil.Direction.NEXT) {
                    actualOffset += dragResidual + -Math.abs(dragOffset);
                } else {
                    actualOffset += dragResidual + Math.abs(dragOffset);
                }

                float offsetCoefficient = actualOffset / Math.abs(dragOffset);
                offsetCoefficient = CommonUtils.clamp(offsetCoefficient, -1, 1);
                newAngle = (float) Math.acos(offsetCoefficient);
            }
        }
        // Add angular velocity on up/move events
        if (sameOffset == false && (MotionEvent.ACTION_MOVE == e.getAction() || MotionEvent.ACTION_UP == e.getAction())) {

            // Calculate new angular velocity
            angularVelocity = newAngle - prevAngle + angularVelocity / 10;
            // Slow down flipping when approaching the start and end of the collection
            if (isBookend) {
                float maxMod = 1;
                if (direction == FlipUtil.Direction.PREVIOUS) {
                    maxMod = flipAngle * 1.1f + 1;
                } else {
                    maxMod = (float) (4.455751918948772 - flipAngle);
                }
                angularVelocity /= maxMod;
            }

            // Flip a page based on the angular velocity
            flipAngle += angularVelocity;

            // Limit the flip angle to max. Must be done after we calculate angular velocity
            if (isBookend) {
                if (direction == FlipUtil.Direction.NEXT) {
                    flipAngle = (float) Math.max(flipAngle, 1.7453292519943295);
                } else {
                    flipAngle = (float) Math.min(flipAngle, 1.427996660722633);
                }
            }
            currentPage.setAngle(flipAngle);
            prevAngle = newAngle;
        }
        // Let the flip run on its own once the touch is cancelled, released or aborted
        if (touchCancelled || e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {

            // Start the animation to drive the rest of the movement

            // Make sure animation is going to go in the right direction
            if (isBookend) {
                if (direction == FlipUtil.Direction.NEXT) {
                    angularVelocity = 0.1f;
                    // Flip to refresh
                    if (renderer.endBookend.refreshEnabled) {
                        if (flipAngle < FrontFlipFace.flipThreshold) {
                            onRefreshNext();
                        }
                    }
                } else {
                    angularVelocity = -0.1f;
                    // Flip to refresh
                    if (shouldHaveFlipToRefresh) {
                        if (flipAngle > BackFlipFace.flipThreshold) {
                            onRefreshPrevious();
                        }
                    }
                }
            }

            if (angularVelocity == 0 && !isBookend) {
                if (direction == FlipUtil.Direction.NEXT) {
                    angularVelocity = -0.006f;
                } else {
                    angularVelocity = 0.006f;
                }
            }

            currentPage.startFlip(
                    direction,
                    true,
                    angularVelocity,
                    currentPage.backSide ? 375 : 300,
                    true
            );
            currentPage.isLoading = false;
            glView.requestRender();
        }
    }

    protected boolean canShowPage(FlipPage2 page, int index) {
        return index >= 0 && index < getNumberOfPages() && page.needsBitmap;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return true;
    }

    /**
     * Animate a flip to the selected page.
     *
     * @param targetPage the index of the page to flip to.
     * @param auto       if <code>true</code> the current index is left unchanged by this call.
     */
    public void flipToPage(int targetPage, boolean auto) {
        if (renderer == null) {
            return;
        }

        final int blurredPagesMax = (int) ((float) (1000 - flipDuration) / flipDuration / FlipPage2.timeScale);
        int numPages = Math.abs(targetPage - currentIndex);
        int blurredPages = 0;
        for (int i = 0; i < numPages; i++) {
            boolean blur;
            if (i >= blurredPagesMax && i < numPages - 2 || blurredPages >= 3) {
                blur = false;
            } else {
                blur = true;
            }
            FlipPage2 pageFront = renderer.getPage(currentIndex);
            if (pageFront != null && pageFront.needsBitmap) {
                blurredPages++;
            }
            if (currentIndex > targetPage) {
                autoFlip(FlipUtil.Direction.PREVIOUS, blur, auto);
                if (!auto) {
                    currentIndex--;
                }
            } else {
                autoFlip(FlipUtil.Direction.NEXT, blur, auto);
                if (!auto) {
                    currentIndex++;
                }
            }
        }
    }

    private void autoFlip(FlipUtil.Direction dir, boolean blur, boolean noCallbacks) {
        renderer.beginChange("startAutoFlip");
        FlipPage2 frontPage = beginFlip(dir, 0, 0, true);

        if (frontPage == null) {
            Log.w("flipping", "Cancelling auto flip, startFlip returned null. Did we auto-flip when a flip was being touched?");
            renderer.endChange();
            return;
        }
        frontPage.isLoading = false;

        if (dir == FlipUtil.Direction.NEXT) {
            angularVelocity = -0.006f;
            frontPage.setAngle(3.1414928f);
        } else {
            angularVelocity = 0.006f;
            frontPage.setAngle(0);
        }

        lastFlipTime = System.currentTimeMillis();
        frontPage.startFlip(dir, noCallbacks, angularVelocity, flipDuration, blur);
        frontPage.flipPending = true;

        renderer.endChange();
        glView.requestRender();
    }

    public void notifyChanged() {
        FlipUtil.setFlipsIdle((FlipTarget) this);
        state = State.IDLE;
        flipStates.emit(this);
    }

    public final void onPageFinished(final FlipPage2 page) {
        DisplayUtil.runOnMainThread(new PageFinishedRunnable(this));
        if (page.flipPending == false) {
            renderer.flipActive = false;
        }
        scheduleRefresh();
    }

    public final void scheduleRefresh() {
        if (System.currentTimeMillis() >= resumeTime + 350) {
            DisplayUtil.runOnMainThread(new FlipStoppedRunnable(this));
        }
    }

    /**
     * Flip to the first page if there is a previous view.
     */
    public final void flipToFirstPage() {
        int lastPageIndex = currentIndex;
        View next = getPreviousView();
        if (next != null) {
            lastPageIndex = 0;
            preparePage(lastPageIndex);
            flipToPage(lastPageIndex, false);
        }
    }


    /**
     * Flip to the last page if there is a next view.
     */
    public final int flipToLastPage() {
        int lastPageIndex = currentIndex;
        View next = getNextView();
        if (next != null) {
            lastPageIndex = getNumberOfPages() - 1;
            preparePage(lastPageIndex);
            flipToPage(lastPageIndex, false);
        }
        return lastPageIndex;
    }

    private FlipPage2 preparePage(int index) {
        FlipPage2 p = renderer.getPage(index);
        if (p != null && !p.useAlternateBuffers && canShowPage(p, index)) {
            PageBitmap data = getPageInfo(index);
            if (data != null) {
                p.setBitmap(data);
                onPageChanged(index);
            }
        }
        return p;
    }

    protected void onPageChanged(int index) {
    }

    public final void flipNext() {
        View next = getNextView();
        if ((runningFlips.get() == 0 || direction == FlipUtil.Direction.NEXT) && next != null) {
            preparePage(currentIndex);
            preparePage(currentIndex + 1);
            flipToPage(currentIndex + 1, true);
        } else {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    public final void flipPrevious() {
        View prev = getPreviousView();
        if ((runningFlips.get() == 0 || direction == FlipUtil.Direction.PREVIOUS) && prev != null) {
            preparePage(currentIndex);
            preparePage(currentIndex - 1);
            flipToPage(currentIndex - 1, true);
        } else {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    public final void resetFlipState() {
        isIdle = true;
    }

    public final boolean isIdle() {
        return isIdle;
    }

    @Override
    public final State getState() {
        return state;
    }

    public abstract void onFlipStarted(FlipUtil.Direction dir);

    public abstract void onFlipFinished(FlipUtil.Direction dir);

    public abstract void onFlipStopped();

    public final boolean isVertical() {
        return vertical;
    }

    public long getLastFlipTime() {
        return lastFlipTime;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            int width = r - l;
            int height = b - t;
            glView.layout(0, 0, width, height);
            viewWidth = width;
            viewHeight = height;
        }

        if (!paused && changed) {
            renderer.beginChange("setSizeChanged");
            try {
                renderer.sizeChanged = true;
            } finally {
                renderer.endChange();
            }
        }
    }

    public FlipHost getRenderer() {
        return renderer;
    }

    public int getRunningFlips() {
        return runningFlips.get();
    }

    protected final boolean isFlipBusy() {
        return runningFlips.get() > 3;
    }

    public void dumpPages() {
        logPage(-1, renderer.startBookend);
        for (int i = 0; i < getNumberOfPages(); i++) {
            logPage(i, renderer.getPage(i));
        }
        logPage(renderer.pages.size(), renderer.endBookend);
    }

    private static void logPage(int index, FlipPage2 state) {
        FlipPage2 prevStart = state.getPreviousPage();
        FlipPage2 nextStart = state.getNextPage();
        Log.i("flipping", Format.format(
                "Page %s, number %s, angle %s, runningFlip %s, isBeingTouched %s, isBookend %s, needsTexture %s, textureId %s, previous page %s, next page %s, size: %sx%s",
                index, state.pageIndex, state.getAngle(), state.isActive, state.isLoading, state.useAlternateBuffers,
                state.needsBitmap, state.textureIds[0], prevStart != null ? prevStart.pageIndex : "none",
                nextStart != null ? nextStart.pageIndex : "none", state.getWidth(), state.getHeight()));
    }

    /**
     * Set the property of flip to refresh (down)
     *
     * @param fliptoRefresh down
     */
    public void setShouldHaveFlipToRefresh(boolean fliptoRefresh) {
        shouldHaveFlipToRefresh = fliptoRefresh;
    }

    public final void resumeFlipping() {
        paused = false;
        resumeTime = System.currentTimeMillis();
        glView.onResume();
        renderer.beginChange("onResume");
        renderer.paused = false;
        try {
            for (int i = 0; i < renderer.pages.size(); i++) {
                FlipPage2 page = renderer.getPage(i);
                page.needsBitmap = true;
            }
        } finally {
            renderer.endChange();
        }
        DisplayUtil.mainHandler.postDelayed(new ScheduleRefreshRunnable(this), 350);
    }

    public final boolean isPaused() {
        return paused;
    }

    public void pauseFlipping() {
        paused = true;
        glView.onPause();
        renderer.beginChange("onPause");
        try {
            renderer.flipActive = false;
            renderer.releaseResources();
            if (renderer.pages.size() > 0) {
                for (int idx = -1; idx < renderer.pages.size(); idx++) {
                    renderer.getPage(idx).isLoading = false;
                }
            }
        } finally {
            renderer.endChange();
        }
    }

    public final void pauseRenderer() {
        glView.onPause();

    }
}
