/*
 * A FrameLayout that shows adapter-supplied pages one at a time and turns between them by a
 * folding angle, driven by touch drags, D-pad keys or programmatic calls. Each adapter object
 * lives in the `pages` sparse array, keyed by position, and is wrapped in a FlipPageLayout child.
 * getOrCreatePage creates and pairs neighbours, recyclePage destroys those beyond
 * offscreenPageLimit from currentIndex, and selectPage moves currentIndex and currentPageView. A
 * touch runs through onInterceptTouchEvent, which recognizes a flip and prepares the page, then
 * onTouchEvent, which maps finger travel to an angle, then finishFlip, which animates to 0 or PI.
 * Optional start and end pages sit outside the adapter range and report overflipping to listeners.
 */
package flipboard.flip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Angles run from 0 to PI: a page with endAngle PI has been turned past, and the current page
 * turns forward as its endAngle grows. currentIndex is -1 while the start page is current.
 */
public class FlipView extends FrameLayout implements FlipPager {

    // The current scroll velocity limit before considering a finger fling intentional.
    private int minFlingVelocity;

    // Tracks the velocity of the finger when swiping.
    private VelocityTracker velocityTracker;

    // The current scroll velocity limit if a page is to be flipped immediately.
    private int maxVelocity;

    // The X (horizontal) of the last finger event that occurred during dragging.
    private float lastX;

    // The Y (vertical) of the last finger event that occurred during dragging.
    private float lastY;

    // The X (horizontal) of the first finger event that occurred during dragging.
    private float downX;

    // The Y (vertical) of the first finger event that occurred during dragging.
    private float downY;

    // Whether the user is flipping the page backward (left or up).
    private boolean flipBackward;

    // Listens for page changes.
    private OnPageChangeListener pageChangeListener;

    // This is the distance the finger must travel before it is considered a swipe.
    private float touchSlop;

    // Background color given to every page added through addView(View).
    private int fallbackBackgroundColor;

    // Bound on the page angle while overflipping onto the start or end page.
    public double overFlipLimit = FlipMath.PI / 2.25;

    // The page angle from which the current drag is measured.
    private float flipProgress;

    // Whether the user is currently in the process of flipping pages.
    private boolean flipping;

    // Whether the application is currently processing a flip action.
    private boolean settling;

    // The orientation of the flip view.
    private Orientation orientation = Orientation.VERTICAL;

    // Listens for state change events between IDLE, FLIPPING and ANIMATING states.
    private FlipMarker flipStateListener;

    // Whether swiping during animation should result in immediate flipping.
    private boolean fastFlipEnabled = true;

    // Holds listener for overflip onto the end page.
    private OverFlipListener endPageListener;

    // Holds listener for overflip onto the start page.
    private OverFlipListener startPageListener;

    /**
     * Attached to the animator of every page added through addView(View). When one animation ends,
     * the view goes back to IDLE only once no other page animator is still running. It then
     * recycles the pages that recyclePage skipped while they were animating.
     */
    private Animator.AnimatorListener animationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {

            // Do nothing while the user is still flipping.
            if (flipState.equals(FlipState.FLIPPING)) return;

            // If no animation is running, set the state to IDLE.
            for (int i = 0; i < getChildCount(); i++) {
                // The cast holds because addView(View) wraps every child in a FlipPageLayout and
                // the other add overloads throw.
                FlipPageLayout page = (FlipPageLayout) getChildAt(i);
                // The animator that just ended is excluded explicitly, so that only the other
                // pages' animators can hold off the IDLE state.
                if (page.flipAnimator != animation && page.flipAnimator.isRunning()) {
                    return;
                }
            }

            setFlipState(FlipState.IDLE);
            // Runs after the state change, so pages kept alive only by their running animators are
            // now released.
            recycleDistantPages();
        }
    };

    // The page which is positioned at the start of the stream.
    private FlipPageLayout startPage;

    // The page which is positioned at the end of the stream.
    private FlipPageLayout endPage;

    // Number of pages kept instantiated on either side of the current page.
    private int offscreenPageLimit = 1;

    // The index of the current page.
    int currentIndex;

    // The raw page that the FlipPager is currently on.
    Object currentPage;

    // The current page that the FlipPager is on, wrapped in a FlipPageLayout.
    private FlipPageLayout currentPageView;

    // The adapter which holds all the data which the FlipPager is displaying.
    FlipPagerAdapter adapter;

    // The number of pages in the FlipPager.
    int pageCount;

    // Keeps track of pages, and the views of those pages.
    SparseArray<Object> pages = new SparseArray<Object>();

    // Keeps track of child drawing order so that currently instantiated pages are on top.
    private SparseIntArray childDrawingOrder = new SparseIntArray();

    // The current state of the flip view, which is one of {FlipState#IDLE, FlipState#ANIMATING, FlipState#FLIPPING}.
    FlipState flipState = FlipState.IDLE;

    // Handles flip view data changes (not the same as page flip state). If data set is changed, pages need to be repopulated.
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Rebuilds the position map from adapter.getItemPosition and destroys pages that
            // report -2. Example: pages at 3, 4 and 5, with the current page at 4, after the
            // adapter inserts an item at 0 so that they report 4, 5 and 6. newPages then holds
            // them at 4..6, and the current page is reselected at 5.
            int oldPageCount = pageCount;
            int newPageCount = adapter.getCount();

            // check if pages got reorganised
            SparseArray<Object> newPages = new SparseArray<Object>();
            for (int i = 0; i < oldPageCount; i++) {
                Object page = pages.get(i);
                if (page != null) {
                    int newPosition = adapter.getItemPosition(page);

                    // -2 means the page is no longer part of the adapter.
                    if (newPosition == -2) {
                        adapter.destroyItem(FlipView.this, page);
                        // Iteration is by position, not by array slot, so removing from the old
                        // array inside the loop skips no entries.
                        pages.remove(i);
                    } else {
                        // Later lookups by index then find each moved page at its new position.
                        newPages.put(newPosition, page);
                    }
                }
            }
            pages = newPages;
            pageCount = newPageCount;

            // A null current page reuses -2 as the "no position" marker, so it is handled in the
            // same branch as a removed page.
            int index = currentPage == null ? -2 : adapter.getItemPosition(currentPage);

            // Without a new position for the current page, stay near the current index.
            if (index == -2 || index == -1) {
                // Example: currentIndex 7 and a new count of 5 give index 4. A count of 0 gives
                // -1, which selectPage treats as the start page.
                index = Math.min(currentIndex, pageCount - 1);
            }
            // Selecting first updates currentIndex, which both recycleDistantPages and
            // preloadPages measure their ranges from.
            selectPage(index);
            recycleDistantPages();
            preloadPages();
        }

        @Override
        public void onInvalidated() {
            // Drops the adapter completely: its observer is unregistered and the view is left with
            // no pages.
            setAdapter(null);
        }
    };

    /**
     * Read only by addView(View), so the color applies to pages added after this call and not to
     * existing ones.
     */
    public void setFallbackBackgroundColor(int color) {
        fallbackBackgroundColor = color;
    }

    public FlipView(Context context) {
        super(context);
        initView();
    }

    public FlipView(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0, so both public paths end in initView.
        this(context, attrs, 0);
    }

    public FlipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {

        // Enables custom drawing order when navigating back and forth between pages (child drawing order).
        setChildrenDrawingOrderEnabled(true);

        // Scaled values from ViewConfiguration follow the screen density, so the slop and fling
        // thresholds are in device pixels.
        ViewConfiguration configuration = ViewConfiguration.get(getContext());

        // Initialize the minimum velocity above which a release counts as a fling.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        // Initializes the default touch slop, which is how far the finger must travel
        // before the app considers it a drag event.
        touchSlop = configuration.getScaledTouchSlop();

        // Velocity above which a drag finishes the flip at once.
        maxVelocity = (int) (3000 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected Parcelable onSaveInstanceState() {

        // Save UI state changes to the savedInstanceState.
        Bundle b = new Bundle();
        // The superclass state is nested under "super" because onRestoreInstanceState expects the
        // whole Bundle as its state.
        b.putParcelable("super", super.onSaveInstanceState());

        if (adapter != null) {
            b.putParcelable("adapter", null);
            b.putString("adapterClass", adapter.getClass().getName());
            // The index is restored only when an adapter of the same class name is set by the time
            // onRestoreInstanceState runs.
            b.putInt("currentIndex", currentIndex);
        }

        return b;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state must be the Bundle built by onSaveInstanceState; any other Parcelable type
        // throws ClassCastException here.
        Bundle b = (Bundle) state;
        super.onRestoreInstanceState(b.getParcelable("super"));

        if (adapter != null) {
            // Classes are compared by name, so the same adapter class restores its position even
            // as a different instance.
            if (adapter.getClass().getName().equals(b.getString("adapterClass"))) {

                // The adapter state is read but not used.
                b.getParcelable("adapter");
                getClass().getClassLoader();

                // restore location
                int pageIndex = b.getInt("currentIndex");
                // Bounds are checked against the current pageCount, because the data may have
                // shrunk since saving; an out-of-range index leaves the selection as it is.
                if (pageIndex >= 0 && pageIndex < pageCount) {
                    selectPage(pageIndex);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tracker exists only between attach and detach, and the touch methods use it without
        // a null check, so touch handling needs the view to be attached.
        velocityTracker = VelocityTracker.obtain();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        velocityTracker.recycle();
    }

    /**
     * Rebuilds childDrawingOrder, which maps each draw position to a child index. The start page
     * comes first, then earlier pages in ascending order, then later pages in descending order,
     * then the end page, and last the fully visible page so that it draws on top. Example: pages
     * 0..4 loaded, page 2 visible, no start or end page: draw order 0, 1, 4, 3, 2. The view is
     * invalidated only if an entry changed.
     */
    final void updateChildDrawingOrder() {

        // Leave the drawing order alone if no page is fully visible.
        int fullyVisibleIndex = 0;
        try {
            // getFullyVisibleIndex throws when no instantiated page spans the middle angle; the
            // previous order is then kept.
            fullyVisibleIndex = getFullyVisibleIndex();
        } catch (IllegalStateException e) {
            return;
        }

        childDrawingOrder.clear();
        boolean hasChildrenOrderChanged = false;

        int internalIndex = 0;
        if (startPage != null) {

            // Append start page.
            int startIndex = indexOfChild(startPage);
            // SparseIntArray.get returns 0 for a missing key, so an absent slot counts as
            // unchanged when the start page happens to be child 0.
            if (startIndex != childDrawingOrder.get(0)) {
                hasChildrenOrderChanged = true;
                childDrawingOrder.put(0, startIndex);
            }
            internalIndex++;
        }

        // Append all pages, current page being last.
        for (int i = 0; i < fullyVisibleIndex; i++) {
            // Positions that are not instantiated are skipped without using a draw slot, so the
            // slots stay contiguous.
            if (pages.get(i) != null) {
                int pageIndex = indexOfChild(findPageView(pages.get(i)));
                if (pageIndex != childDrawingOrder.get(internalIndex)) {
                    hasChildrenOrderChanged = true;
                    childDrawingOrder.put(internalIndex, pageIndex);
                }
                internalIndex++;
            }
        }
        // Descending order draws pages nearer the visible one after, and so over, the farther
        // ones.
        for (int i = pageCount - 1; i > fullyVisibleIndex; i--) {
            if (pages.get(i) != null) {
                int pageIndex = indexOfChild(findPageView(pages.get(i)));
                if (pageIndex != childDrawingOrder.get(internalIndex)) {
                    hasChildrenOrderChanged = true;
                    childDrawingOrder.put(internalIndex, pageIndex);
                }
                internalIndex++;
            }
        }

        if (endPage != null) {

            // Append end page.
            int endIndex = indexOfChild(endPage);
            if (endIndex != childDrawingOrder.get(internalIndex)) {
                hasChildrenOrderChanged = true;
                childDrawingOrder.put(internalIndex, endIndex);
            }
            internalIndex++;
        }
        // The visible page always takes the final slot, so it is painted over every other page.
        int currentIndex = indexOfChild(findPageView(pages.get(fullyVisibleIndex)));
        if (currentIndex != childDrawingOrder.get(internalIndex)) {
            hasChildrenOrderChanged = true;
            childDrawingOrder.put(internalIndex, currentIndex);
        }

        // Slots beyond the ones written in this pass belong to pages that are gone; dropping them
        // forces a redraw.
        internalIndex++;
        while (internalIndex < childDrawingOrder.size()) {
            hasChildrenOrderChanged = true;
            childDrawingOrder.removeAt(internalIndex);
            internalIndex++;
        }

        if (hasChildrenOrderChanged) invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Missing positions fall back to child 0 because SparseIntArray returns 0 for absent keys.
        return childDrawingOrder.get(i);
    }

    @Override
    public boolean shouldDelayChildPressedState() {

        // Returning true allows the view to determine
        // if the current click is a scroll, or just a long press.
        return true;
    }

    /**
     * Returns the index of the fully visible page.
     *
     * @return the index of the first page whose angles span the middle of the view
     * @throws IllegalStateException when no current page view is found
     */
    private int getFullyVisibleIndex() {

        // The scan runs from the lowest position, so if several pages qualify, the earliest one
        // wins.
        for (int i = 0; i < pageCount; i++) {
            Object page = pages.get(i);

            // Skip pages that have not yet been instantiated.
            if (page == null) continue;

            // Get the layout of the current page.
            FlipPageLayout pageView = findPageView(page);

            // If the current page is completely fully visible, use this.
            if (pageView.endAngle <= FlipMath.PI / 2 && pageView.startAngle >= FlipMath.PI / 2) {
                return i;
            }
        }
        throw new IllegalStateException();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // Only key-up events move the page. Down events and all other keys go to the superclass.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (orientation == Orientation.VERTICAL) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Vertical orientation jumps without animation. At the first or last page
                        // the key is still consumed even though nothing moves.
                        if (currentIndex > 0) setCurrentPage(currentIndex - 1, false);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (currentIndex < pageCount - 1) setCurrentPage(currentIndex + 1, false);
                        return true;
                }
            } else {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Horizontal orientation animates the move through setCurrentPage's
                        // staggered flip.
                        if (currentIndex > 0) setCurrentPage(currentIndex - 1, true);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (currentIndex < pageCount - 1) setCurrentPage(currentIndex + 1, true);
                        return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Intercepts the drag behavior if necessary (and available) to allow for immediate flipping.
     *
     * @param event the event which may determine whether or not to intercept the scroll
     * @return false if there are no pages or fast flipping is disabled, or if the event isn't intended to flip
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Do nothing if there are no pages, or if fast flipping is disabled and the flip view is currently animating.
        if (adapter == null || pageCount <= 1 || (!fastFlipEnabled && flipState != FlipState.IDLE)) {
            // With one page or fewer there is nothing to flip to, so the children receive every
            // event.
            return false;
        }

        // To prevent accidental presses, we note the location of where the user put their finger.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // A new gesture clears both flags. The method returns false for the down event, so the
            // children still receive it.
            settling = false;
            flipping = false;

            // Keep the initial position of the press so we can later determine
            // if the user's intent was to scroll or press.
            downX = event.getX();
            downY = event.getY();

            // Clearing discards the previous gesture's movement; only the moves that follow are
            // added at the end of this method.
            velocityTracker.clear();

        } else {

            // Ignore events while a flip is settling.
            if (settling) return false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // ACTION_UP lets finishFlip consider the fling velocity, while ACTION_CANCEL
                    // settles by the page angle alone.
                    finishFlip(true);
                    return false;
                case MotionEvent.ACTION_CANCEL:
                    finishFlip(false);
                    return false;
                default:

                    switch (orientation) {
                        case VERTICAL:
                            // True when the finger has moved up or left of the down point.
                            flipBackward = event.getY() < downY;
                            break;
                        case HORIZONTAL:
                            flipBackward = event.getX() < downX;
                            break;
                    }

                    float xDiff = Math.abs(event.getX() - downX);
                    float yDiff = Math.abs(event.getY() - downY);

                    // If the pages cannot scroll in the intended direction, allow for flipping.
                    boolean canChildScroll = canChildScroll(currentPageView, orientation == Orientation.VERTICAL, orientation == Orientation.VERTICAL ? (int) -yDiff : (int) -xDiff, (int) event.getX(), (int) event.getY());
                    switch (orientation) {
                        case VERTICAL:
                            // A flip needs travel past the slop and more travel along the flip
                            // axis than across it. Example with slop 16: yDiff 20 and xDiff 10
                            // start a vertical flip; xDiff 25 does not.
                            flipping = canChildScroll == false && yDiff > touchSlop && xDiff < yDiff;
                            break;
                        case HORIZONTAL:
                            flipping = canChildScroll == false && xDiff > touchSlop && yDiff < xDiff;
                            break;
                    }

                    // If the user's input is intended to flip, initialize last X/Y so
                    // that onTouchEvent knows to start flipping.
                    if (flipping) {

                        setFlipState(FlipState.FLIPPING);

                        lastX = event.getX();
                        lastY = event.getY();
                        switch (orientation) {
                            case VERTICAL:
                                flipBackward = lastY < downY;
                                break;
                            case HORIZONTAL:
                                flipBackward = lastX < downX;
                                break;
                        }

                        // On start page
                        if (currentIndex == 0 && startPage == null) {
                            flipBackward = true;
                        }

                        // On end page
                        else if (currentIndex == pageCount - 1 && endPage == null) {
                            flipBackward = false;
                        }

                        // A drag down or right steps back one position, and the newly current page
                        // is then unturned from PI toward 0. From position 0 this selects the
                        // start page (-1).
                        if (!flipBackward) selectPage(currentIndex - 1);

                        recycleDistantPages();
                        preloadPages();

                        // When the page's pending flag is unset, its angle is snapped to the rest
                        // angle for the drag direction and the flag is set. Otherwise its animator
                        // is canceled, so the drag continues from the angle the animation reached.
                        if (!currentPageView.pending) {
                            currentPageView.setEndAngle(flipBackward ? 0 : FlipMath.PI);
                            currentPageView.pending = true;
                        } else {
                            currentPageView.flipAnimator.cancel();
                        }

                        // flipProgress anchors the drag; onTouchEvent adds the angle derived from
                        // finger travel to it.
                        flipProgress = currentPageView.endAngle;
                        updateChildDrawingOrder();
                    }

                    velocityTracker.addMovement(event);

                    // Returning true takes the gesture from the children, and the following events
                    // go to onTouchEvent.
                    return flipping;
            }
        }

        return false;
    }

    /**
     * Sets the flipping angle of the current page if necessary (and available).
     *
     * @param event the event which may determine the new flipping angle
     * @return true if the event was handled and the flip goes on
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // If the flip view is settling, don't allow for a new event to be processed.
        if (settling) return false;

        // If not flipping yet, intercept the event we just got for further evaluation.
        else if (!flipping) {
            // Until a flip is recognized, each event goes through the same detection. Returning
            // true keeps this view receiving the rest of the gesture.
            onInterceptTouchEvent(event);
            return true;
        }

        velocityTracker.addMovement(event);

        // If the user moves his finger fast enough, force immediate flipping.
        if (Math.abs(getFlipVelocity()) > maxVelocity) {
            // Example: at density 2, maxVelocity is 6000 px/s, so a faster drag ends the gesture
            // here and finishFlip decides by velocity.
            finishFlip(true);
            return false;
        }

        // Figure out the difference between the start and end points of the drag.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                finishFlip(false);
                return false;
            case MotionEvent.ACTION_UP:

                // If the user is overflipping onto the start page, fire onSwipeFling listener with the flip angle.
                if (currentPageView == startPage && startPageListener != null) {
                    // The start page rests at PI, so PI minus its angle grows from 0 as it is
                    // pulled down.
                    startPageListener.onFlipFling(FlipMath.PI - currentPageView.endAngle);
                }

                // If the user is overflipping onto the end page, fire onSwipeFling listener with the flip angle.
                else if (currentPageView.pairedPage == endPage && endPageListener != null) {
                    // The last regular page is paired with the end page, so its endAngle measures
                    // how far the end page is being uncovered.
                    endPageListener.onFlipFling(currentPageView.endAngle);
                }

                finishFlip(true);
                return false;
            default:

                boolean isVertical = orientation == Orientation.VERTICAL;

                // Measured from lastX/lastY, which move only when the angle is re-anchored below,
                // so this is the travel since the flip began or since the last re-anchor, not per
                // event.
                float deltaRaw = isVertical ? event.getY() - lastY : event.getX() - lastX;

                // Check what proportion of the page has been flipped.
                float absDelta = Math.abs(deltaRaw);
                int pageSize = isVertical ? getHeight() : getWidth();
                int pageHalfSize = pageSize / 2;

                float startingPointOfDrag = isVertical ? lastY : lastX;

                // Measure the drag against the space left between the starting point and the middle
                // of the page when dragging towards the middle.
                float absRemainingScreenSpace;
                // Example with height 1000 (half 500): a drag starting at y 800 and moving up gets
                // 300; the same start moving down falls to the quarter-page value of 250.
                if (deltaRaw < 0 && startingPointOfDrag > pageHalfSize) {
                    absRemainingScreenSpace = startingPointOfDrag - pageHalfSize;
                } else if (deltaRaw > 0 && startingPointOfDrag < pageHalfSize) {
                    absRemainingScreenSpace = pageHalfSize - startingPointOfDrag;
                } else {

                    // Use a quarter of the page size otherwise.
                    absRemainingScreenSpace = pageHalfSize / 2;
                }

                // Never use less than 100dp.
                absRemainingScreenSpace = Math.max(absRemainingScreenSpace, 100 * getResources().getDisplayMetrics().density);

                // Together with the next line this gives acos(1 - absDelta / space). With space
                // 300: 150 px gives PI/3, 300 px gives PI/2, and 600 px or more gives PI.
                float acosArgument = (float) absDelta / (2 * absRemainingScreenSpace);
                float angle = (float) Math.acos(FlipMath.clamp(1 - 2.0f * acosArgument, -1, 1));
                // Travel down or right gives a negative angle, turning the page back toward 0.
                angle *= (deltaRaw > 0 ? -1 : 1);

                float newAngle = flipProgress + angle;

                // Fire OverFlipListener events on update.
                if (currentPageView == startPage) {
                    // Overflip onto the start page is damped by a logarithm and bounded by
                    // overFlipLimit. Example: a raw angle of PI - 1 becomes PI - ln 2, about PI -
                    // 0.69.
                    newAngle = (float) Math.max(overFlipLimit, FlipMath.PI - Math.log1p(FlipMath.PI - newAngle));
                    if (startPageListener != null) {
                        startPageListener.onFlipProgress(FlipMath.PI - newAngle);
                    }
                } else if (currentPageView.pairedPage == endPage) {
                    // Overflip past the last page is damped the same way: a raw 1.0 becomes ln 2
                    // (about 0.69), and the result never exceeds overFlipLimit (PI / 2.25, about
                    // 1.40).
                    newAngle = (float) Math.min(overFlipLimit, Math.log1p(newAngle));
                    if (endPageListener != null) {
                        endPageListener.onFlipProgress(newAngle);
                    }
                }

                // If the angle left its range, reset the flip angle reference.
                if (newAngle < 0 || newAngle > FlipMath.PI) {

                    // Keep the angle between 0 and PI.
                    newAngle = FlipMath.clamp(newAngle, 0, FlipMath.PI);
                    flipProgress = newAngle;

                    lastX = event.getX();
                    lastY = event.getY();
                }

                currentPageView.setEndAngle(newAngle);
        }

        return true;
    }

    /**
     * Hit-tests down the view tree from the topmost child and returns true if any view on the
     * touch path can scroll by delta along the given axis. A null view returns false.
     */
    private static boolean canChildScroll(View v, boolean vertical, int delta, int x, int y) {
        if (v == null) return false;

        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();

            // children are drawn ascending, so inspect them descending
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                // Coordinates are shifted by the parent's scroll and the child's offset into child
                // space. Example: x 50, scrollX 0 and child left 20 give a child-local x of 30.
                if (x + scrollX >= child.getLeft()
                    && x + scrollX < child.getRight()
                    && y + scrollY >= child.getTop()
                    && y + scrollY < child.getBottom()
                    && canChildScroll(child, vertical, delta, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }

        // Reached when no child under the point can scroll, so the view itself decides.
        return (vertical ? ViewCompat.canScrollVertically(v, delta) : ViewCompat.canScrollHorizontally(v, delta));
    }

    /**
     * Performs the animation to move to the next page.
     */
    private void finishFlip(boolean animate) {

        // settling makes both touch methods ignore events until the next ACTION_DOWN clears it.
        settling = true;

        float velocityOrientation = getFlipVelocity();
        float velocity = Math.abs(getFlipVelocity());

        // Whether the page settles at angle 0 instead of flipping on to the next page.
        boolean scrollToPrevious;

        // If we're on the last page, always snap back.
        if (currentIndex >= pageCount - 1) {
            // At the last position the page always returns to 0, so the view never moves past the
            // end.
            scrollToPrevious = true;
        }

        // On the start page, always flip on to the first page.
        else if (currentIndex == -1) {
            // The start page always turns on to PI, and position 0 is then selected below.
            scrollToPrevious = false;
        } else if (animate && velocity > minFlingVelocity) {
            // For a fling only the sign counts: a positive velocity (down or right) returns the
            // page to 0.
            scrollToPrevious = velocityOrientation > 0;
        } else {
            // Otherwise the halfway angle decides. Example: endAngle 1.2 returns to 0, while 2.0
            // finishes at PI and advances.
            scrollToPrevious = currentPageView.endAngle < FlipMath.PI / 2;
        }

        // Based on the page angle progress, decide whether to flip to next or anchor at current,
        // and animate the rest of the flip angle.
        float flipAngle = scrollToPrevious ? 0 : FlipMath.PI;

        // Only animate if the current angle is different from the desired final angle.
        if (flipAngle != currentPageView.endAngle) {
            ObjectAnimator flipAnimator = currentPageView.flipAnimator;
            flipAnimator.setDuration(350);
            flipAnimator.setStartDelay(0);
            flipAnimator.setFloatValues(flipAngle);
            flipAnimator.start();
            setFlipState(FlipState.ANIMATING);
        }

        // The next page is selected right away while the current one is still animating to PI.
        if (!scrollToPrevious) selectPage(currentIndex + 1);
    }

    private float getFlipVelocity() {
        // Units of 1000 give pixels per second. The value is signed along the flip axis, positive
        // toward down or right.
        velocityTracker.computeCurrentVelocity(1000);

        float velocityOrientation = 0;
        switch (orientation) {
            case VERTICAL:
                velocityOrientation = velocityTracker.getYVelocity();
                break;
            case HORIZONTAL:
                velocityOrientation = velocityTracker.getXVelocity();
                break;
        }
        return velocityOrientation;
    }

    /**
     * The observer is unregistered from the old adapter first, so its later data changes no longer
     * reach this view.
     */
    public void setAdapter(FlipPagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.dataSetObservable.unregisterObserver(dataSetObserver);

            // -2 drops all pages.
            selectPage(-2);

            pageCount = 0;
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.dataSetObservable.registerObserver(dataSetObserver);
            pageCount = this.adapter.getCount();
            // With an empty adapter no page is selected and nothing is preloaded until the data
            // changes.
            if (pageCount > 0) {
                selectPage(0);
                preloadPages();
            }
        }
    }

    /**
     * Finds all page views and returns the one that is equivalent to the adapter instantiated object.
     *
     * @param page the Object from or added to the adapter
     * @return the page view which wraps the provided page
     */
    private FlipPageLayout findPageView(Object page) {

        // Iterate through all the page children's pages, looking for the current one.
        for (int i = 0; i < getChildCount(); i++) {
            // Matches children through adapter.isViewFromObject and returns null when none wraps
            // the object. The cost is linear in the child count and the method is called often.
            View child = getChildAt(i);

            // Skip the start and end pages.
            if (child == startPage || child == endPage) continue;

            FlipPageLayout pageView = (FlipPageLayout) child;
            if (adapter.isViewFromObject(pageView.page, page)) return pageView;
        }
        return null;
    }

    /**
     * Returns -1 while the start page is current.
     */
    public int getCurrentItem() {
        return currentIndex;
    }

    /**
     * Returns the view associated with the current page.
     *
     * @return A view associated with the current page.
     */
    @Override
    public View getCurrentView() {
        // Returns the wrapped client view rather than its FlipPageLayout.
        return currentPageView != null ? currentPageView.page : null;
    }

    public void setCurrentItem(int index) {
        setCurrentPage(index, false);
    }


    @Override
    public final void setCurrentPage(int index, boolean animated) {
        // Only adapter positions are accepted, so the start page (-1) cannot be reached this way.
        if (index < 0 || index >= pageCount) throw new IndexOutOfBoundsException();
        if (animated) {
            int maxIndex = Math.max(currentIndex, index);
            int minIndex = Math.min(currentIndex, index);

            // Instantiate any pages which will be flipped over.
            for (int i = minIndex; i < maxIndex + 1; i++) getOrCreatePage(i);

            boolean forward = index > currentIndex;
            float targetAngle = forward ? FlipMath.PI : 0;
            long startDelay = 0;

            int minFlipIndex = currentIndex;
            int maxFlipIndex = forward ? index + 1 : index - 1;
            // Pages from currentIndex through index are each animated to the target angle over 800
            // ms, and each starts 30 ms after the previous one. Example: from 2 to 5, pages 2..5
            // start at 0, 30, 60 and 90 ms.
            for (int i = minFlipIndex; forward ? i < maxFlipIndex : i > maxFlipIndex; i += forward ? 1 : -1) {
                final ObjectAnimator flipAnimator = findPageView(pages.get(i)).flipAnimator;
                flipAnimator.setStartDelay(startDelay);
                flipAnimator.setDuration(800);
                flipAnimator.setFloatValues(targetAngle);
                flipAnimator.start();
                startDelay += 30;

                // Recycle left over pages when the animation for the last page is done.
                if (i == index) {
                    // The listener removes itself after firing once, so the reused animator does
                    // not recycle on later flips.
                    flipAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            flipAnimator.removeListener(this);
                            recycleDistantPages();
                        }
                    });
                }
            }

            // The selection changes immediately; the animations only catch up visually.
            selectPage(index);

            setFlipState(FlipState.ANIMATING);
        } else {
            selectPage(index);
            // Without animation the pages outside the new range are released at once and the new
            // neighbours are created.
            recycleDistantPages();
            preloadPages();
        }
    }

    /**
     * Instantiates all pages within the offscreen page limit on either side of the current index.
     *
     * @see #setOffscreenPageLimit(int)
     */
    final void preloadPages() {
        // The window is clipped to valid positions. Example: currentIndex 0 with limit 1 creates
        // pages 0 and 1 only.
        for (int i = currentIndex - offscreenPageLimit; i <= currentIndex + offscreenPageLimit; i++) {
            if (i >= 0 && i < pageCount) {
                getOrCreatePage(i);
                getOrCreatePage(i);
            }
        }
    }

    /**
     * Recycles all pages which are farther than the offscreen page limit.
     *
     * @see #setOffscreenPageLimit(int)
     */
    final void recycleDistantPages() {

        // Recycle all pages prior to the visibility range.
        for (int i = currentIndex - offscreenPageLimit - 1; i >= 0; i--) {
            recyclePage(i);
        }

        // Recycle all pages following the visibility range.
        for (int i = currentIndex + offscreenPageLimit + 1; i < pageCount; i++) {
            recyclePage(i);
        }
    }

    /**
     * Instantiates the view for the page with the selected index, and wraps it in a layout.
     *
     * @param i the index of the page
     * @return the instantiated page
     */
    private Object getOrCreatePage(int i) {
        // Positions are checked against pageCount, so -1 and -2 never reach the adapter.
        if (i < 0 || i > pageCount - 1) throw new IndexOutOfBoundsException();
        Object page = pages.get(i);
        // A cached object whose view is no longer a child is created again.
        if ((page == null ? null : findPageView(page)) == null) {

            // The lines below dereference findPageView's result, so instantiateItem must have
            // added the page's view as a child through addView(View) before returning.
            page = adapter.instantiateItem(this, i);
            pages.put(i, page);

            updateChildDrawingOrder();

            FlipPageLayout pageView = findPageView(page);
            pageView.setOrientation(orientation);
            // Pages before the current one start fully turned and pages after it start unturned;
            // the page at currentIndex keeps its own angles, which is why selectPage sets
            // currentIndex first.
            if (i < currentIndex) {
                pageView.endAngle = FlipMath.PI;
            } else if (i > currentIndex) {
                pageView.startAngle = 0;
            }

            // Pair the new view's left to the appropriate page.
            Object left = pages.get(i - 1);
            if (left != null) {
                FlipPageLayout leftView = findPageView(left);
                leftView.pairedPage = pageView;
            } else if (i == 0 && startPage != null) {
                startPage.pairedPage = pageView;
            }

            // Pair the new view's right to the appropriate page.
            Object right = pages.get(i + 1);
            if (right != null) {
                FlipPageLayout rightView = findPageView(right);
                pageView.pairedPage = rightView;
            } else if (i == pageCount - 1 && endPage != null) {
                pageView.pairedPage = endPage;
            }
        }

        return page;
    }

    /**
     * Removes a page from the flip view and destroys it with the adapter.
     *
     * @param i page index to recycle
     */
    private void recyclePage(int i) {
        // The range check is repeated here so callers may pass any index; pages inside the window
        // are never destroyed.
        if (i < currentIndex - offscreenPageLimit || i > currentIndex + offscreenPageLimit) {
            Object page = pages.get(i);
            FlipPageLayout pageView = page == null ? null : findPageView(page);

            // Only recycle if the page is currently instantiated and isn't currently animating.
            if (pageView == null || pageView.flipAnimator.isRunning()) return;

            // Unpair views to prevent further page instantiations from connecting to recycled views.
            Object left = pages.get(i - 1);
            if (left != null) {
                FlipPageLayout leftView = findPageView(left);
                leftView.pairedPage = null;
            }

            // Run the page through the adapter destroy method, meaning the client code
            // can perform the necessary cleanup tasks required to dispose of the view.
            adapter.destroyItem(FlipView.this, page);
            pages.remove(i);

            // The drawing order still holds the destroyed child's slot until it is rebuilt here.
            updateChildDrawingOrder();
        }
    }

    final void selectPage(int index) {
        // currentIndex is set before the page is created, so getOrCreatePage gives the selected
        // page neither the turned nor the unturned starting angle.
        currentIndex = index;

        // -2 marks an empty view: every instantiated page is destroyed and no page is current.
        if (index == -2) {

            // No pages remain.
            for (int i = 0; i < pageCount; i++) {
                Object page = pages.get(i);
                if (page != null) {
                    adapter.destroyItem(FlipView.this, page);
                    pages.remove(i);
                }
            }
            currentPage = null;
            currentPageView = null;
        } else if (index == -1) {

            // Index -1 is the start page.
            currentPage = startPage;
            currentPageView = startPage;
            updateChildDrawingOrder();
        } else {

            currentPage = getOrCreatePage(index);
            currentPageView = findPageView(currentPage);
            updateChildDrawingOrder();

            // Fires only for real adapter positions, and also when the index has not changed.
            if (pageChangeListener != null) pageChangeListener.onPageSelected(index);
        }
    }

    /**
     * Sets a view which will appear as the last page. This is used to communicate to the user
     * that a special action can be triggered by overflipping past the last page.
     *
     * @param view    view to be added as the last page
     * @param listener notified while overflipping past the last page
     */
    public final void setOverFlipEndPage(View view, OverFlipListener listener) {
        // Replacing the end page removes the previous wrapper.
        if (endPage != null) super.removeView(endPage);
        endPageListener = listener;
        endPage = new FlipPageLayout(view);
        endPage.setOrientation(orientation);
        endPage.startAngle = 0;
        super.addView(endPage, -1, generateDefaultLayoutParams());
        // If the last page is not loaded yet, getOrCreatePage pairs it with the end page when it
        // is created.
        Object page = pages.get(pageCount - 1);
        if (page != null) {
            FlipPageLayout left = findPageView(page);
            left.pairedPage = endPage;
        }
        updateChildDrawingOrder();
    }

    /**
     * Sets a view which will appear as the first page. This is used to communicate to the user
     * that he or she is currently overflipping past the beginning.
     *
     * @param view  view to be added as the first page
     * @param listener notified while overflipping onto the first page
     */
    public final void setStartPage(View view, OverFlipListener listener) {
        // Replacing the start page removes the previous wrapper. Its endAngle of PI places it as
        // already turned, lying before position 0.
        if (startPage != null) super.removeView(startPage);
        startPageListener = listener;
        startPage = new FlipPageLayout(view);
        startPage.setOrientation(orientation);
        startPage.endAngle = FlipMath.PI;
        super.addView(startPage, -1, generateDefaultLayoutParams());
        Object page = pages.get(0);
        if (page != null) {
            FlipPageLayout right = findPageView(page);
            startPage.pairedPage = right;
        }
        updateChildDrawingOrder();
    }

    public int getOffscreenPageLimit() {
        return offscreenPageLimit;
    }

    public void setOffscreenPageLimit(int limit) {
        // A limit of at least 1 keeps both neighbours of the current page loaded for flipping.
        if (limit <= 0) {
            throw new IllegalArgumentException("OffscreenPageLimit must be at least 1");
        }
        offscreenPageLimit = limit;
        if (adapter != null) {
            // Reselecting the same index recycles and preloads for the new window. This throws
            // IndexOutOfBoundsException while the start page is current or the adapter is empty,
            // because setCurrentPage accepts only 0..pageCount-1.
            setCurrentItem(currentIndex);
        }
    }

    public Orientation getOrientation() {
        return orientation;
    }

    /**
     * Sets the orientation of the FlipView, which is either {@link Orientation#VERTICAL} or
     * {@link Orientation#HORIZONTAL}.
     *
     * @param orientation the orientation
     */
    public void setOrientation(Orientation orientation) {
        // Applies to every existing child, start and end pages included; pages created later get
        // it in getOrCreatePage.
        this.orientation = orientation;
        for (int i = 0; i < getChildCount(); i++) {
            ((FlipPageLayout) getChildAt(i)).setOrientation(orientation);
        }
        invalidate();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnFlipStateChangeListener(FlipMarker listener) {
        flipStateListener = listener;
    }

    @Override
    public void addView(View child) {
        // Index -1 appends the wrapper. super is called directly because this class's
        // three-argument override throws.
        FlipPageLayout page = new FlipPageLayout(child);
        page.pageBackgroundColor = fallbackBackgroundColor;
        // The shared listener lets the end of any page animation return the view to IDLE.
        page.flipAnimator.addListener(animationListener);
        super.addView(page, -1, generateDefaultLayoutParams());
    }

    /**
     * Rejecting the other overloads keeps every child a FlipPageLayout, which the casts in the
     * child loops rely on.
     */
    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException("Only addView(View) is supported");
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("Only addView(View) is supported");
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("Only addView(View) is supported");
    }

    @Override
    public void addView(View child, int width, int height) {
        throw new UnsupportedOperationException("Only addView(View) is supported");
    }

    @Override
    public void removeView(View view) {
        // Finds the wrapper around the given client view; a view that no wrapper holds is ignored.
        for (int i = 0; i < getChildCount(); i++) {
            FlipPageLayout page = (FlipPageLayout) getChildAt(i);
            if (page.page == view) {
                // The animator is canceled before the wrapper leaves the hierarchy, so no flip
                // continues on a detached page.
                page.flipAnimator.cancel();
                page.removeAllViews();
                super.removeView(page);
                break;
            }
        }
    }

    /**
     * As with adding, only the single-view removal path is allowed, so wrappers are always
     * unwrapped and their animators stopped.
     */
    @Override
    public void removeViewAt(int index) {
        throw new UnsupportedOperationException("Only removeView(View) is supported");
    }

    @Override
    public void removeViewInLayout(View view) {
        throw new UnsupportedOperationException("Only removeView(View) is supported");
    }

    @Override
    public void removeViews(int start, int count) {
        throw new UnsupportedOperationException("Only removeView(View) is supported");
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        throw new UnsupportedOperationException("Only removeView(View) is supported");
    }

    @Override
    public void removeAllViews() {
        throw new UnsupportedOperationException("Only removeView(View) is supported");
    }

    @Override
    public void removeAllViewsInLayout() {
        throw new UnsupportedOperationException("Only removeView(View) is supported");
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Only the flip axis reports scrollability, so nested or parent views can tell whether
        // this view will take a drag.
        return orientation == Orientation.HORIZONTAL && canFlipBy(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return orientation == Orientation.VERTICAL && canFlipBy(direction);
    }

    private boolean canFlipBy(int direction) {
        // Example: at position 0 of 3, direction -1 is false and +1 is true. Any direction is true
        // while the current page is mid-flip.
        return direction < 0 && currentIndex > 0
            || direction > 0 && currentIndex < pageCount - 1
            || currentPageView != null && currentPageView.isFlipping();
    }

    public FlipState getFlipState() {
        return flipState;
    }

    /**
     * Saves the new flip state if it differs from the current state.
     *
     * @param flipState the new flip state
     */
    final void setFlipState(FlipState flipState) {
        // Set to FLIPPING when a drag is recognized, to ANIMATING when finishFlip or
        // setCurrentPage starts animators, and to IDLE by animationListener.
        if (!flipState.equals(this.flipState)) {
            this.flipState = flipState;
        }
    }

    /**
     * When disabled, onInterceptTouchEvent ignores gestures unless the state is IDLE, so a drag
     * during an animation goes to the children.
     */
    public void setFastFlipEnabled(boolean fastFlipEnabled) {
        this.fastFlipEnabled = fastFlipEnabled;
    }

}
