/*
 * Hosts one section's cover in the table-of-contents grid as a stack of up to two TileView
 * children: currentTile is on screen and nextTile loads hidden behind it. Section messages arrive
 * through onNotify and are handed to small main-thread runnables. A new toc item makes refreshTile
 * install a fresh hidden tile. When that tile reports through onTileLoaded, it is either committed
 * at once or flipped in with an animation, and the pendingFlip flag guards that flip. The
 * container also runs a busy spinner, a delete badge and scaling for the edit and drag states, and
 * opens the section when clicked.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.app.flipping.FlipTarget;
import flipboard.app.flipping.Flippable;
import flipboard.gui.ContainerView;
import flipboard.gui.FLBusyView;
import flipboard.model.FeedItem;
import flipboard.samsung.spen.SPenHoverListener;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.util.ColorUtils;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.ScaleTransition;
import flipboard.util.Scalable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An individual tile in {@link TOCPage}. Listens to {@link Section} changes and seamlessly flips to a new cover page if the section's top article changes.
 *
 */
public class TileContainer extends ContainerView implements View.OnClickListener, Flippable, DraggableTile, Observer<Section, Section.Message, Object>, Scalable {
    private static Log debugLog = TOCPage.tileLog;
    private static Log hoverLog = TOCPage.sectionPreviewLog;
    protected Section section;
    /**
     * The tile on screen. It stays null until the first pending tile is committed.
     */
    protected TileView currentTile;
    /**
     * Hidden tile that is still loading. It is non-null while a cover change is pending, which
     * keeps the busy spinner visible on the active page.
     */
    protected TileView nextTile;
    protected FLBusyView busyView;
    protected ImageView deleteImage;
    /**
     * The section's toc item that the newest tile was built for. refreshTile compares it by
     * reference to detect a new cover.
     */
    protected FeedItem currentTocItem;

    /**
     * True if this tile has no {@link TOCPage} ancestor.
     */
    boolean noTocPage;

    /**
     * Last event seen by dispatchTouchEvent. onClick reads its coordinates to tell a tap on the
     * delete badge from a tap elsewhere.
     */
    MotionEvent lastTouchEvent;

    private DynamicGridLayout.State state = DynamicGridLayout.State.normal;
    /**
     * A single listener shared by all instances. It keeps no per-tile state and receives the tile
     * as its view argument.
     */
    private static View.OnLongClickListener longClickListener = new TileLongClickListener();
    TocDrawerHost flipView;
    /**
     * Passed to the first TileView created. The proxy constructor copies these from the source
     * tile's gradientIndex and grayColor.
     */
    private int tileX = -1;
    private int tileY = -1;
    private float scale = 1.0f;

    /**
     * Raised when a loaded pending tile has to be flipped in. compareAndSet makes sure each
     * pending tile starts at most one flip.
     */
    private AtomicBoolean pendingFlip = new AtomicBoolean();
    /**
     * Page offset while this tile's page is flip-active. MIN_VALUE means inactive or detached, and
     * only offset 0 shows the spinner.
     */
    int pageOffset = Integer.MIN_VALUE;
    private SPenHoverListener spenHoverListener;

    /**
     * Forked, cloned/copy constructor.
     */
    private TileContainer(Context context, TileContainer tile) {
        // Builds a drag proxy that looks like the source tile: it copies the section, colours and
        // toc item. The source must have a non-null currentTile.
        super(context);
        section = tile.section;
        tileX = tile.currentTile.gradientIndex;
        tileY = tile.currentTile.grayColor;
        currentTocItem = tile.currentTile.feedItem;
        initViews();
        setState(tile.state, false);
    }

    public TileContainer(Context context, Section section) {
        super(context);
        this.section = section;
        initViews();
    }

    static User getUser() {
        return FlipboardManager.instance.currentUser;
    }

    public Section getSection() {
        return section;
    }

    protected final TOCPage getTocPage() {
        // Not cached, so each call walks the ancestor chain again.
        return DisplayUtil.findAncestor(this, TOCPage.class);
    }

    protected final TocDrawerHost getFlipView() {
        // The host is cached after the first non-null lookup; a null result is looked up again on
        // the next call.
        if (flipView == null) {
            flipView = DisplayUtil.findAncestor(this, TocDrawerHost.class);
        }
        return flipView;
    }

    protected boolean isTileEnabled() {
        return true;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
        // Unless the tile is dragging inside a non-host parent, the parent is invalidated over the
        // scaled bounds, widened up and left by the badge size. For example, a 200x100 tile at
        // (0,0) with scale 1.1 and a 40x40 badge has centre (100,50) and new size 220x110, so the
        // region is (-50,-45) to (210,105). deleteImage must be non-null here.
        View parent = (View) getParent();
        if (parent != null) {
            if (state != DynamicGridLayout.State.dragging || parent instanceof TocDrawerHost) {
                int width = getWidth();
                int height = getHeight();
                int centerX = getLeft() + width / 2;
                int centerY = getTop() + height / 2;
                int newWidth = (int) (width * this.scale + 0.5);
                int newHeight = (int) (height * this.scale + 0.5);
                parent.invalidate(centerX - newWidth / 2 - deleteImage.getWidth(), centerY - newHeight / 2 - deleteImage.getHeight(), newWidth / 2 + centerX, newHeight / 2 + centerY);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Scales the canvas about the tile's centre before drawing.
        if (scale != 1.0f) {
            canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
        }
        super.onDraw(canvas);
    }

    @Override
    public String toString() {
        return Format.format("%s[%s: state=%s, scale=%s, pendingFlip=%s]", getClass().getName(), section.getTitle(), state, scale, pendingFlip.get());
    }

    /**
     * Creates a view that is used during drag and drop operations.
     */
    @Override
    public final View createProxyView(boolean drawClone) {
        final TileContainer proxy = new TileContainer(getContext(), this);
        // With drawClone false, the proxy's click handlers are removed, so the dragged copy can
        // neither open the section nor delete it.
        if (!drawClone) {
            // Disable click listeners.
            proxy.setOnClickListener(null);
            proxy.deleteImage.setOnClickListener(null);
        }
        return proxy;
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public final void setState(DynamicGridLayout.State targetState, boolean instant) {
        // No need to animate if there's no change.
        if (state != targetState) {
            state = targetState;
            int duration = instant ? 350 : 0;
            state = targetState;
            // Scale per state: editing 0.97, dragging 1.1, any other state 1.0. The badge is shown
            // and raised above the tiles while editing or dragging, and hidden otherwise.
            switch (targetState) {
                case editing:
                    deleteImage.setVisibility(View.VISIBLE);
                    deleteImage.bringToFront();
                    new ScaleTransition(this, 0.97f, duration);
                    break;
                case dragging:
                    deleteImage.setVisibility(View.VISIBLE);
                    deleteImage.bringToFront();
                    new ScaleTransition(this, 1.1f, duration);
                    break;
                default:
                    new ScaleTransition(this, 1.0f, duration);
                    deleteImage.setVisibility(View.GONE);
                    break;
            }
        }
    }

    final void updateBusyVisibility() {
        int currentVisibility = busyView.getVisibility();
        // The spinner shows only on the page at offset 0 while a tile is pending or the section is
        // updating. For example, pageOffset 1 with nextTile set stays INVISIBLE.
        int targetVisibility = (pageOffset == 0 && (nextTile != null || section.inProgress.get())) ? View.VISIBLE : View.INVISIBLE;
        if (currentVisibility != targetVisibility) {
            busyView.setVisibility(targetVisibility);
        }
    }

    private void initViews() {
        // Lets the badge, which is laid out at negative offsets, draw outside the tile, and lets
        // onDraw run so the scale can be applied.
        setClipChildren(false);
        setWillNotDraw(false);
        // Attach a "touch"-selector drawable to the view.
        setForeground(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.rich_item_white_selector, null));

        // The proxy constructor has already copied the source's item, so only a new container
        // reads it from the section.
        if (currentTocItem == null) {
            getCurrentTOCItem();
        }

        // busyView must exist before installNextTile, because that call runs updateBusyVisibility.
        // deleteImage is still null at that point and is added afterwards.
        busyView = new FLBusyView(getContext());
        busyView.setIndeterminate(true);
        busyView.getIndeterminateDrawable().setColorFilter(ColorUtils.getColorFilter(0xFFFFFFFF));
        busyView.setVisibility(INVISIBLE);

        installNextTile();

        if (isDraggable()) {
            setOnLongClickListener(longClickListener);
            deleteImage = new ImageView(getContext());
            int buttonPadding = getContext().getResources().getDimensionPixelSize(R.dimen.toc_tile_delete_button_padding);
            deleteImage.setPadding(deleteImage.getPaddingLeft(), deleteImage.getPaddingTop(), buttonPadding, buttonPadding);
            deleteImage.setImageResource(R.drawable.remove);
            // Sized to the drawable's intrinsic size here; onMeasure adds the padding later.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(deleteImage.getDrawable().getIntrinsicWidth(), deleteImage.getDrawable().getIntrinsicHeight());
            deleteImage.setLayoutParams(params);
            deleteImage.setOnClickListener(new TileDeleteClickListener(this));
            deleteImage.setVisibility(GONE);
            addView(deleteImage);
        }
        // Added last, so the spinner sits above the first tile and the badge.
        addView(busyView);
        setOnClickListener(this);
    }

    void getCurrentTOCItem() {
        // Copies section.tocItem into currentTocItem and returns nothing.
        currentTocItem = section.tocItem;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastTouchEvent = ev;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        // Does nothing without a drawer host. In edit mode, a tap within the badge's size from the
        // container's top-left corner is passed to the badge, and any other tap ends editing.
        // Outside edit mode the section opens unless the device is tilted.
        TocDrawerHost flipDrawer = getFlipView();
        if (flipDrawer != null) {
            if (flipDrawer.isEditing()) {
                int x = (int) lastTouchEvent.getX();
                int y = (int) lastTouchEvent.getY();
                if (deleteImage != null && x < deleteImage.getWidth() && y < deleteImage.getHeight()) {
                    // Clicked the delete image.
                    deleteImage.performClick();
                } else {
                    flipDrawer.stopEditing();
                }
            } else if (!FlipboardManager.instance.isTilted()) {
                openSection();
            }
        }
    }

    final void openSection() {
        Context context = getContext();
        context.startActivity(section.createIntent(context, "toc"));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both tiles get the container's own specs so they overlap exactly. The container takes
        // the spec sizes whatever their mode.
        if (currentTile != null) {
            currentTile.measure(widthMeasureSpec, heightMeasureSpec);
        }
        if (nextTile != null) {
            nextTile.measure(widthMeasureSpec, heightMeasureSpec);
        }
        if (deleteImage != null) {
            // Size the delete image to hit the chosen padding area from the drawable bounds.
            Drawable drawable = deleteImage.getDrawable();
            int deleteImagePadding = getContext().getResources().getDimensionPixelSize(R.dimen.toc_tile_delete_button_padding);
            // For example, a 48-pixel drawable with 12-pixel padding gives a 60x60 badge.
            int deleteImageWidth = drawable.getIntrinsicWidth() + deleteImagePadding;
            int deleteImageHeight = drawable.getIntrinsicHeight() + deleteImagePadding;
            deleteImage.measure(MeasureSpec.makeMeasureSpec(deleteImageWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(deleteImageHeight, MeasureSpec.EXACTLY));
        }
        if (busyView != null) {
            // The spinner is a fixed square whose side is the toc_tile_spinner dimension.
            int spinnerSize = MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.toc_tile_spinner), MeasureSpec.EXACTLY);
            busyView.measure(spinnerSize, spinnerSize);
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (currentTile != null) {
            // Both tiles fill the container, stacked at the origin.
            currentTile.layout(0, 0, (right - left), (bottom - top));
        }
        if (nextTile != null) {
            nextTile.layout(0, 0, (right - left), (bottom - top));
        }
        if (deleteImage != null) {
            int deleteImageWidth = deleteImage.getMeasuredWidth();
            int deleteImageHeight = deleteImage.getMeasuredHeight();
            // Pulls the badge up and left past the tile edge. For example, a 300x200 tile gives
            // (int)(300*0.029999971/2)=4 and (int)(200*0.029999971/2)=2 pixels.
            int deleteImageLeft = (int) (getMeasuredWidth() * 0.029999971f / 2.0f);
            int deleteImageTop = (int) (getMeasuredHeight() * 0.029999971f / 2.0f);
            deleteImage.layout(-deleteImageLeft, -deleteImageTop, deleteImageWidth - deleteImageLeft, deleteImageHeight - deleteImageTop);
        }
        if (busyView != null) {
            int width = busyView.getMeasuredWidth();
            int height = busyView.getMeasuredHeight();
            // Puts the spinner in the bottom-right corner with a 10-pixel margin. For example, a
            // 300x200 tile with a 40-pixel spinner gives x=250 and y=150.
            int x = (right - left) - (width + 10);
            int y = (bottom - top) - (height + 10);
            busyView.layout(x, y, x + width, y + height);
        }
    }

    @Override
    public void onHoverChanged(boolean hovering) {
        hoverLog.debug(" Tile Container send hover Changed event at Section - " + section.getTitle());
        // Hover enter and exit are forwarded to the registered listener only when a current tile
        // exists.
        TileView ct = getCurrentTile();
        if (ct != null) {
            if (hovering) {
                if (null != spenHoverListener) {
                    hoverLog.debug(" Tile Container send hover ENTER event at Section - " + section.getTitle());
                    spenHoverListener.onHoverEnter(this);
                }
            } else {
                if (null != spenHoverListener) {
                    hoverLog.debug(" Tile Container send hover exit event at Section " + section.getTitle());
                    spenHoverListener.onHoverExit(this);
                }
            }
        }
    }

    public void setSPenHoverListener(SPenHoverListener spenHoverListener) {
        this.spenHoverListener = spenHoverListener;
    }

    @Override
    public void onNotify(Section section, Section.Message message, Object o) {
        // Each handled message is posted to the main thread, where the child views change and
        // where installNextTile asserts it runs. Other messages are ignored.
        switch (message) {
            case IN_PROGRESS:
                // This update will soon display the busy indicator.
                FlipboardManager.instance.runOnMainThread(new UpdateInProgressRunnable(this));
                break;
            case NEW_TOC_ITEM:
                FlipboardManager.instance.runOnMainThread(new NewTocItemRunnable(this));
                break;
            case END_UPDATE:
                FlipboardManager.instance.runOnMainThread(new EndUpdateRunnable(this));
                break;
            default:
                break;
        }
    }

    final void refreshTile() {
        // Compares the section's toc item with the previous one by reference. A null item updates
        // the current tile in place, so currentTile must be non-null then. A different item
        // installs a new hidden tile, and the same item does nothing.
        FeedItem tocItem = currentTocItem;
        getCurrentTOCItem();
        if (currentTocItem == null) {
            // Section cover is now broken!
            currentTile.updateContent();
        } else if (tocItem != currentTocItem) {
            // A new and fresh cover page is ready.
            installNextTile();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        pageOffset = getPageOffset();
        // The section is observed only inside a TOCPage. noTocPage is kept so that detach removes
        // exactly the observer that attach added. refreshTile picks up any toc item change missed
        // while detached.
        noTocPage = getTocPage() == null;
        if (!noTocPage) {
            section.addObserver(this);
            refreshTile();
            updateBusyVisibility();
        }
    }

    @Override
    public final void setFlipActive(boolean active, int pageOffset) {
        // Inactive pages store MIN_VALUE, so the spinner's offset-0 check fails.
        this.pageOffset = active ? pageOffset : Integer.MIN_VALUE;
        updateBusyVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!noTocPage) {
            section.removeObserver(this);
        }
        // Reset so the spinner stays hidden until the tile is attached and activated again.
        pageOffset = Integer.MIN_VALUE;
    }

    public final void onTileLoaded(TileView tile) {
        // Ignores any tile that is no longer nextTile. A first tile, a current tile without an
        // item, or a page showing a section preview commits at once with no animation. Otherwise
        // pendingFlip is raised once and a flip is tried, and processPendingFlip can retry it
        // later.
        if (tile == nextTile) {
            boolean hasHeadline = getTocPage() != null && getTocPage().getLatestSectionPreview() != null;
            if (currentTile == null || currentTile.feedItem == null || hasHeadline) {
                FlipboardManager.instance.runOnMainThread(new CommitPendingTileRunnable(this, tile));
            } else if (pendingFlip.compareAndSet(false, true)) {
                flipPendingTile();
            }
        }
    }

    final void processPendingFlip() {
        // When a flip is pending and editing is off, schedules a flip 350 ms later. The flag stays
        // set, so the compareAndSet in flipPendingTile decides which attempt runs. getFlipView
        // must be non-null here.
        boolean barrier = pendingFlip.get();
        if (barrier && !getFlipView().isEditing()) {
            if (debugLog.enabled) {
                TOCPage tocPage = getTocPage();
                debugLog.info("Calling processPendingTileFlip, pendingFlip: %s, page %s, visible %s", barrier, tocPage.pageNumber, FlipTarget.isFlippableViewVisible(tocPage));
            }
            FlipboardManager.instance.postToHandlerDelayed(350, new FlipPendingTileRunnable(this));
        }
    }

    final void flipPendingTile() {
        TOCPage tocPage = getTocPage();
        boolean canFlipTile = false;
        // A flip is allowed only on a visible page with a drawer host that is not editing and has
        // no running flips. For example, a host with one running flip leaves pendingFlip set for a
        // later attempt.
        if (tocPage != null && FlipTarget.isFlippableViewVisible(tocPage)) {
            TocDrawerHost flipView = getFlipView();
            canFlipTile = flipView == null ? false : flipView.isEditing() ? false : flipView.getRunningFlips() > 0 ? false : true;
        }
        // Clearing the flag here makes each pending tile start at most one swap.
        if (canFlipTile && pendingFlip.compareAndSet(true, false)) {// Activate the next tile.
            TileView oldTile = currentTile;
            TileView newTile = nextTile;
            if (newTile != null) {
                FlipboardManager.instance.runOnMainThread(new SwapTileWithFlipRunnable(this, newTile, oldTile));
            }
        }
    }

    /**
     * Factory method that creates new tiles; subclasses may override it.
     */
    protected TileView createTile(boolean isReplacingTile) {
        // isReplacingTile is true when a current tile already exists.
        return new TileView(this, tileX, tileY, isReplacingTile);
    }

    private void installNextTile() {
        // Must run on the UI thread, because it adds and removes child views.
        FlipboardUtil.assertUiThread("TileContainer:setNextTile");

        TileView tile = createTile(currentTile != null);

        // Only use the previously set gradientIndex the first time.
        tileX = -1;
        // Added hidden; it becomes visible only when committed or swapped in.
        tile.setVisibility(INVISIBLE);
        addView(tile);
        // Keeps the spinner and the badge drawn above the newly added tile.
        if (busyView != null) {
            busyView.bringToFront();
        }
        if (deleteImage != null) {
            deleteImage.bringToFront();
        }
        // An older pending tile that is still loading is dropped and replaced.
        if (nextTile != null) {
            removeView(nextTile);
        }
        nextTile = tile;
        updateBusyVisibility();
        // With nothing useful on screen, the new tile counts as loaded at once, which commits it
        // without a flip.
        if (currentTile == null || currentTile.feedItem == null) {
            onTileLoaded(tile);
        }
    }

    public View getDeleteImage() {
        return deleteImage;
    }

    public TileView getCurrentTile() {
        return currentTile;
    }
}
