package flipboard.gui.toc;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipTarget;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tablet table of contents: the current user's sections as flippable pages of tiles, the
 * first page holding the cover stories. A long press on a tile starts dragging it (editing); a
 * dropped tile saves the new section order. It also hosts the TOC drawer, the lists of the people
 * and topics that the user follows, over the right side of the pages.
 */
public class TocDrawerHost extends FlipTarget implements GridChangeListener {
    public static final Log log = Log.get("toc");

    private final List<TOCPage> pages = new ArrayList<>();
    /** Moves a long-pressed tile within the tile grids of the pages. */
    TileDragController dragController;
    /** The drawer's frame while it is open, null while it is closed. */
    private FrameLayout drawer;

    /** Loads the pick-pending sections again when some sections need updating (after a sync or a refresh). */
    private final Observer<FlipboardManager, FlipboardManager.SectionsAndAccountMessage, Object> sectionsObserver = (manager, message, hint) -> {
        if (message == FlipboardManager.SectionsAndAccountMessage.SOME_SECTIONS_NEED_UPDATING) {
            loadPendingSections();
        }
    };

    /** Loads the items of each section whose tile still has to pick its story. */
    private static void loadPendingSections() {
        for (Section section : new ArrayList<>(FlipboardManager.instance.currentUser.sections)) {
            if (!section.meta.isPlaceHolder && section.isPickPending()) {
                section.loadItems(false);
            }
        }
    }

    public TocDrawerHost(Context context) {
        super(context, FlipboardApplication.instance.createPullRefreshConfig());
        refresh(true);
    }

    public List<TOCPage> getPages() {
        return pages;
    }

    /**
     * Lays the user's sections out on the pages: the cover stories and as many sections as its
     * grid holds on the first page, then pages of maxTiles each. Tiles of sections that stay are
     * moved to their new place instead of being made again. Without force nothing happens while a
     * tile is dragged, or when the pages already show the user's sections in the same order.
     */
    public void refresh(boolean force) {
        FlipboardUtil.assertUiThread("TocDrawerHost:refresh");
        User user = FlipboardManager.instance.currentUser;
        List<Section> sections = new ArrayList<>(user.sections);
        if (!force && (isEditing() || sections.equals(getShownSections()))) {
            return;
        }
        log.info("refresh TOC: %d sections", sections.size());

        Map<Section, TileContainer> referenceTiles = new HashMap<>();
        for (TOCPage page : pages) {
            for (int i = 0; i < page.tileGrid.getChildCount(); i++) {
                View tile = page.tileGrid.getChildAt(i);
                if (tile instanceof TileContainer) {
                    referenceTiles.put(((TileContainer) tile).section, (TileContainer) tile);
                }
            }
        }

        int index = 0;
        int pageIndex = 0;
        while (index < sections.size()) {
            TOCPage page;
            if (pageIndex < pages.size()) {
                page = pages.get(pageIndex);
            } else {
                page = (TOCPage) View.inflate(getContext(), pageIndex == 0 ? R.layout.toc_cover_page_tablet : R.layout.toc_page, null);
                page.setTocView(this);
                // One cell is kept for the "more" tile that the last page shows.
                page.setMaxTiles(Math.max(1, page.tileGrid.rows * page.tileGrid.columns - 1));
                pages.add(page);
                appendFlippableView(page);
            }
            // The first page also takes the cover stories, which are not a tile of its grid.
            int end = Math.min(sections.size(), index + page.maxTiles + (pageIndex == 0 ? 1 : 0));
            page.setSections(new ArrayList<>(sections.subList(index, end)), referenceTiles);
            index = end;
            pageIndex++;
        }

        while (pages.size() > pageIndex) {
            TOCPage page = pages.remove(pages.size() - 1);
            removeFlippableView(page);
        }
        for (int i = 0; i < pages.size(); i++) {
            TOCPage page = pages.get(i);
            page.setPageNumbers(i + 1, pages.size());
            page.setLast(i == pages.size() - 1);
        }

        List<DynamicGridLayout> grids = new ArrayList<>(pages.size());
        for (TOCPage page : pages) {
            grids.add(page.tileGrid);
        }
        dragController = new TileDragController(this, grids, getCurrentViewIndex(), null);
        refresh();
    }

    private List<Section> getShownSections() {
        List<Section> shown = new ArrayList<>();
        for (TOCPage page : pages) {
            shown.addAll(page.getSections());
        }
        return shown;
    }

    /** True while a tile is dragged or the tiles wait, shaking, for one to be moved or deleted. */
    public boolean isEditing() {
        return dragController != null && dragController.dragState != DynamicGridLayout.State.normal;
    }

    /** Puts every tile back to normal and ends the drag. */
    public void stopEditing() {
        if (dragController != null) {
            dragController.setTileStates(DynamicGridLayout.State.normal, DynamicGridLayout.State.normal);
            dragController.dragState = DynamicGridLayout.State.normal;
            dragController.draggedView = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        FlipboardManager.instance.addObserver(sectionsObserver);
        loadPendingSections();
    }

    @Override
    public void onDetachedFromWindow() {
        FlipboardManager.instance.removeObserver(sectionsObserver);
        super.onDetachedFromWindow();
    }

    /** Saves the order of the tiles: the cover stories first, then each page's tiles in grid order. */
    @Override
    public void onGridChanged() {
        User user = FlipboardManager.instance.currentUser;
        List<Section> order = new ArrayList<>(user.sections.size());
        if (user.coverStories != null) {
            order.add(user.coverStories);
        }
        for (TOCPage page : pages) {
            for (int i = 0; i < page.tileGrid.getChildCount(); i++) {
                View tile = page.tileGrid.getChildAt(i);
                if (tile instanceof TileContainer && !order.contains(((TileContainer) tile).section)) {
                    order.add(((TileContainer) tile).section);
                }
            }
        }
        user.updateSectionOrder(order, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A dragged tile follows the touch on whichever page it is; the drop puts the
        // controller back to editing.
        if (dragController != null && dragController.isDragging() && dragController.dragState == DynamicGridLayout.State.dragging) {
            dragController.pageIndex = getCurrentViewIndex();
            dragController.onTouchEvent(event);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /** The drawer can be shown in place when the host sits in an activity that can hold its fragment. */
    public boolean canShowMore() {
        return getContext() instanceof FragmentActivity;
    }

    /** Opens the drawer with the people and topics the user follows. */
    public void showMore() {
        if (drawer != null) {
            return;
        }
        drawer = new FrameLayout(getContext());
        drawer.setId(R.id.toc_drawer);
        drawer.setBackgroundColor(getResources().getColor(R.color.white));
        addView(drawer);
        ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.toc_drawer, new TocSubTabsFragment())
                .commitAllowingStateLoss();
    }

    public boolean isDrawerOpen() {
        return drawer != null;
    }

    public void closeDrawer() {
        if (drawer == null) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) getContext();
        android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.toc_drawer);
        if (fragment != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        removeView(drawer);
        drawer = null;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (drawer != null) {
            // The drawer takes the right third of the pages.
            drawer.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() / 3, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (drawer != null) {
            int width = right - left;
            drawer.layout(width - drawer.getMeasuredWidth(), 0, width, bottom - top);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The drawer is drawn last, over the pages.
        if (drawer != null) {
            int drawerIndex = indexOfChild(drawer);
            if (i == childCount - 1) {
                return drawerIndex;
            }
            int order = super.getChildDrawingOrder(childCount - 1, i);
            return order >= drawerIndex ? order + 1 : order;
        }
        return super.getChildDrawingOrder(childCount, i);
    }
}
