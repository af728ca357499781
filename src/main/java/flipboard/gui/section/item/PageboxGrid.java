/*
 * Draws a pagebox as an optional header above a grid of equal-sized tiles, one tile per item of a
 * SidebarGroup. setPagebox fills in the title and description, then inflates and adds a tile for
 * each item. onMeasure works out how many columns and rows fit, gives every shown tile the same
 * exact size and sets the overflow tiles to GONE. onLayout places the visible tiles left to right,
 * wrapping by the columns count that onMeasure stored, so layout relies on a measure pass having
 * run first.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;
import flipboard.toolbox.DisplayUtil;
import flipboard.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PageboxGrid extends ViewGroup implements PageboxItemView {

    public PageboxGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    FeedItem item;
    @Bind(R.id.pagebox_grid_description) FLTextView descriptionView;
    @Bind(R.id.pagebox_grid_title) FLTextView titleTextView;
    @Bind(R.id.header) View header;

    /**
     * Inflated tiles in the order they were added as children; a tile's index here decides its
     * grid cell and whether it is shown.
     */
    private List<View> tiles = new ArrayList<>(10);
    /**
     * Nominal tile size and gap, read from dimension resources when the view is constructed;
     * onMeasure uses them only to count how many columns and rows fit, then stretches the tiles to
     * fill the space.
     */
    private final int tileWidth = getResources().getDimensionPixelSize(R.dimen.section_pagebox_grid_tile_width);
    private int tileHeight = getResources().getDimensionPixelSize(R.dimen.section_pagebox_grid_tile_height);
    private final int margin = getResources().getDimensionPixelSize(R.dimen.section_pagebox_grid_margin);

    /**
     * Set by onMeasure and read by onLayout to decide after which tile index a row wraps.
     */
    private int columns;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills descriptionView, titleTextView and header through the generated binder; onMeasure
        // dereferences all three, so this must run before any measure pass.
        ButterKnife.bind(this);
    }

    @Override
    public final void bind(Section section, final FeedItem item) {
        // Only records the item; the visible content comes from setPagebox.
        this.item = item;
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final View getButtonView(int index) {
        return null;
    }

    @Override
    public final void setButtonClickListener(int index, View.OnClickListener onClickListener) {
        // no-op
    }

    @Override
    public void setPagebox(SidebarGroup group) {
        DisplayUtil.setTextOrGone(titleTextView, group.title);
        DisplayUtil.setTextOrGone(descriptionView, group.description);
        for (FeedItem item : group.items) {
            item.sidebarType = "pageboxGrid";
            // Inflated with no parent, so any layout params on the tile's root are not applied;
            // the tile's size comes entirely from the exact specs in onMeasure.
            View tile = View.inflate(getContext(), R.layout.item_pagebox_grid_tile, null);

            FLTextView title = (FLTextView) tile.findViewById(R.id.title);
            FLMediaView image = (FLMediaView) tile.findViewById(R.id.image);
            title.setText(item.title);

            Image thumbnail = item.getCoverImage();
            // The image is loaded only when the item has a cover image with a valid URL; otherwise
            // the media view keeps its inflated state.
            if (thumbnail != null && thumbnail.hasValidUrl()) {
                ImageLoader.with(getContext()).load(thumbnail).into(image);
            }

            // Stores the FeedItem on the tile so the item can be read back from the tile view.
            tile.setTag(item);
            if (item.sponsored) {
                View sponsoredView = tile.findViewById(R.id.sponsoredView);
                sponsoredView.setVisibility(VISIBLE);
            }

            tiles.add(tile);
            addView(tile);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The view always takes the full size given by the specs, whatever their mode; padding is
        // then removed to get the space for the content.
        setMeasuredDimension(maxWidth, maxHeight);
        maxWidth -= getPaddingLeft() + getPaddingRight();
        maxHeight -= getPaddingTop() + getPaddingBottom();
        // Padded height before the header is subtracted; at the end the header is given whatever
        // part of it the tile area leaves over.
        int fullHeight = maxHeight;

        if (titleTextView.getVisibility() == VISIBLE || descriptionView.getVisibility() == VISIBLE) {
            // The header is measured at the exact content width and its natural height, and that
            // height is removed from the space left for the grid.
            header.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            maxHeight -= header.getMeasuredHeight();
        }

        // Example: maxWidth 700, tileWidth 200, margin 20 gives 700 / 220 = 3 columns. Math.max
        // keeps at least one column and one row even when the space is smaller than a single tile,
        // which also keeps the divisions below from dividing by zero.
        columns = Math.max(1, maxWidth / (tileWidth + margin));
        int rows = Math.max(1, maxHeight / (tileHeight + margin));
        //calculate the width and height
        int width = (maxWidth - ((columns - 1) * margin)) / columns;
        int height = (maxHeight - ((rows - 1) * margin)) / rows;
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        // Grid capacity capped by the number of tiles; for example, 3 columns by 2 rows with 10
        // tiles shows the first 6, and the other 4 become GONE, so onLayout skips them.
        int tilesToDisplay = Math.min((rows * columns), tiles.size());
        for (int i = 0; i < tiles.size(); i++) {
            View tile = tiles.get(i);
            if (i < tilesToDisplay) {
                tile.setVisibility(VISIBLE);
                tile.measure(widthSpec, heightSpec);
            } else {
                tile.setVisibility(GONE);
            }
        }

        // The header is remeasured to fill fullHeight minus the tile area, so the height that
        // integer division drops goes to the header and not below the grid. Example: fullHeight
        // 505, header 80, maxHeight 425, tileHeight 180, margin 20 gives 2 rows of (425 - 20) / 2
        // = 202, a tile area of 424, and an 81 px header.
        if (header.getMeasuredHeight() > 0) {
            // use up the rest of the height
            int tileAreaHeight = (rows * height) + ((rows - 1) * margin);
            header.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(fullHeight - tileAreaHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean hasChanged, int left, int top, int right, int bottom) {
        int y = getPaddingTop();
        int x = getPaddingLeft();

        // The header is placed only if it has a measured height; the tiles start directly below
        // it.
        if (header.getMeasuredHeight() != 0) {
            header.layout(x, y, x + header.getMeasuredWidth(), y + header.getMeasuredHeight());
            y+= header.getMeasuredHeight();
        }

        //layout the boxes
        for (int i = 0; i < tiles.size(); i++) {
            View tile = tiles.get(i);
            // Only tiles that onMeasure left VISIBLE are placed; these are always the leading
            // indices, so each one's index still matches its grid cell.
            if (tile.getVisibility() == VISIBLE) {
                int itemLeft = x;
                int itemTop = y;
                int itemRight = x + tile.getMeasuredWidth();
                int itemBottom = y + tile.getMeasuredHeight();
                tile.layout(itemLeft, itemTop, itemRight, itemBottom);
                int widthUsed = tile.getMeasuredWidth();
                int heightUsed = tile.getMeasuredHeight();
                // After every columns-th tile (indices 2, 5, … when there are 3 columns), x goes
                // back to the left padding and y moves down one tile height plus a margin. All
                // shown tiles share one measured size, so any tile's height equals the row height.
                if ((i + 1) % columns == 0) {
                    x = getPaddingLeft();
                    y += heightUsed + margin;
                } else {
                    x += widthUsed + margin;
                }
            }
        }
    }

}
