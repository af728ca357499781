/*
 * Builds a tablet table-of-contents page whose first section is the cover stories. A cover-story
 * view sits in its own container over the first cells of a tile grid, alongside a toolbar, a
 * handle, a search box, two buttons and hover previews. `onFinishInflate` looks up those views and
 * sizes the grid from resource integers, so it must run before measuring. `setSections` splits off
 * the cover-stories section, builds its view once and subscribes to its items to keep the
 * provenance line current. `onMeasure` divides the page into a side area and a cover-story area by
 * orientation and stores `sideWidth` and `sectionHeight` for `onLayout`. `onLayout` places
 * everything and keeps previews beside their anchors, inside the grid's bounds where it can.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.ProvenanceFormatter;
import flipboard.model.FeedItem;
import flipboard.samsung.spen.TOCSectionPreview;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class TOCCoverStoryPageTablet extends TOCPage implements View.OnClickListener {
    private RelativeLayout coverStoryContainer;
    private View toolbar;
    private View handleView;

    /**
     * Grid cell counts; the defaults are overwritten from resources in `onFinishInflate`.
     * Landscape uses `smallDimension` rows and `bigDimension` columns; portrait uses the reverse.
     */
    int bigDimension = 3;
    int smallDimension = 3;
    /**
     * Read once at inflation; measure and layout use this snapshot rather than the current
     * configuration.
     */
    private boolean landscape;

    private View accountButton;
    private View flipboardButton;

    String provenanceText;
    FLStaticTextView coverStoryProvenanceView;
    private TOCCoverStoryPage coverStoryView;
    /**
     * Both are written by `onMeasure` and read by `onLayout`, so a layout must follow a measure.
     */
    private int sideWidth;
    private int sectionHeight;

    public TOCCoverStoryPageTablet(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    @Override
    protected void onFinishInflate() {
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        coverStoryContainer = (RelativeLayout) findViewById(R.id.coverStoryContainer);
        tileGrid = (DynamicGridLayout) findViewById(R.id.tilesContainer);

        bigDimension = getResources().getInteger(R.integer.toc_cover_tablet_big_dimension);
        smallDimension = getResources().getInteger(R.integer.toc_cover_tablet_small_dimension);
        // The grid's row and column counts swap with orientation, and `onMeasure` sizes the
        // cover-story cells with the same pairing so they line up with the grid cells.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tileGrid.setGridSize(smallDimension, bigDimension);
        } else {
            tileGrid.setGridSize(bigDimension, smallDimension);
        }
        // Makes the grid leave room for `coverStoryContainer`, which `onLayout` puts at the grid's
        // top-left corner.
        tileGrid.setIsCoverStoryPage(true);

        toolbar = findViewById(R.id.toolbar);
        handleView = findViewById(R.id.handle);
        searchBox = (TOCSearchBoxContainer) findViewById(R.id.toc_search_box);
        searchBox.setClipChildren(false);
        searchBox.setClipToPadding(false);

        setClipChildren(false);
        setClipToPadding(false);

        searchBox.setOnClickListener(new SearchBoxClickListener(this));

        accountButton = findViewById(R.id.toc_page_account);
        flipboardButton = findViewById(R.id.toc_page_flipboard);

        super.onFinishInflate();
    }

    @Override
    final void setSections(List<Section> sectionList, Map<Section, TileContainer> map) {
        Section coverStories = sectionList.get(0);
        if (!coverStories.isCoverStories()) {
            throw new RuntimeException("Not cover stories: " + coverStories);
        }
        if (coverStoryView == null) {
            coverStoryView = new TOCCoverStoryPage(getContext(), coverStories);
            coverStoryView.setSPenHoverListener(this);
            // Each emission of the section's items rebuilds the provenance line.
            coverStories.observeItems().subscribe(new Action1() {
                @Override
                public final void call(Object feedItems) {
                    List<FeedItem> list = (List<FeedItem>) feedItems;
                    updateProvenance(list);
                }
            });
            coverStoryContainer.addView(coverStoryView);
        }
        // The superclass receives only the other sections. Cover stories are then put back at the
        // front of `sections`, so its order matches the input list.
        super.setSections(sectionList.subList(1, sectionList.size()), map);
        sections.add(0, coverStories);
    }

    /**
     * An empty list keeps whatever provenance text was shown before.
     */
    protected final void updateProvenance(List<FeedItem> items) {
        if (!items.isEmpty()) {
            setProvenance(items);
        }
    }

    /**
     * Finds the provenance view lazily, the first time `coverStoryView` can supply it. It then
     * builds a list of distinct source titles in first-seen order, skipping null titles and items
     * the current user muted in the cover-stories section. Sources are added one at a time until
     * the featuring text passes 70 characters, and the source that crosses the limit is kept. For
     * example, with three sources where the text for the first two is 75 characters, two are
     * shown. The final `setText` is posted with `runOnMainThread`.
     */
    private void setProvenance(List<FeedItem> items) {
        ProvenanceFormatter provenanceFormatter = new ProvenanceFormatter(getContext());
        if (this.coverStoryProvenanceView == null) {
            FLStaticTextView flStaticTextView = this.coverStoryView.getCoverStoryProvenanceView();
            if (flStaticTextView != null) {
                setCoverStoryProvenanceView(flStaticTextView);
            }
        }
        if (this.coverStoryProvenanceView != null && items != null) {
            this.coverStoryProvenanceView.getMeasuredWidth();
            this.coverStoryProvenanceView.getPaddingLeft();
            this.coverStoryProvenanceView.getPaddingRight();
            this.coverStoryProvenanceView.getMaxLines();
            this.coverStoryProvenanceView.getPaint();
            List<String> filteredList = new ArrayList<>();
            for (FeedItem feedItem : items) {
                String sourceName = ProvenanceFormatter.getSectionTitle(feedItem);
                User user = FlipboardManager.instance.currentUser;
                if (!user.isItemMuted(feedItem, user.coverStories.tocSection.remoteid) && sourceName != null && !filteredList.contains(sourceName)) {
                    filteredList.add(sourceName);
                }
            }
            List<String> shownSources = new ArrayList<>();
            for (String item : filteredList) {
                shownSources.add(item);
                // Both calls here and below pass the full number of distinct sources alongside the
                // shown subset.
                if (provenanceFormatter.buildFeaturingText(shownSources, filteredList.size()).length() > 70) {
                    break;
                }
            }
            this.provenanceText = provenanceFormatter.buildFeaturingText(shownSources, filteredList.size());
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    TOCCoverStoryPageTablet.this.coverStoryProvenanceView.setText(provenanceText);
                }
            });
        }
    }

    protected void setCoverStoryProvenanceView(FLStaticTextView flStaticTextView) {
       coverStoryProvenanceView = flStaticTextView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int innerPadding = getResources().getDimensionPixelSize(R.dimen.toc_inter_padding);
        int handlerMargin = getResources().getDimensionPixelSize(R.dimen.item_space_mini);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Measured without limits to learn the natural widths of the handle and search box.
        handleView.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));
        searchBox.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));

        // The side area must be 10% wider than handle plus search box; for example, widths 100 and
        // 300 give 440.
        int minSectionWidth = (int) ((handleView.getMeasuredWidth() + searchBox.getMeasuredWidth()) * 1.1);
        int coverStoryAreaHeight;
        int coverStoryAreaWidth;
        // In landscape a side column takes a quarter of the width, raised to `minSectionWidth` if
        // smaller; for example, width 1600 gives 400, raised to 440. The cover area keeps the rest
        // at full height. In portrait the side area is a full-width band 20% of the height, and
        // the cover area fills the full width below it minus `handlerMargin`.
        if (landscape) {
            sideWidth = (int) (width * 0.25);
            if (sideWidth < minSectionWidth) {
                sideWidth = minSectionWidth;
            }

            sectionHeight = heightSize;

            coverStoryAreaWidth = width - sideWidth;
            coverStoryAreaHeight = height;
        } else {
            sideWidth = width;
            sectionHeight = (int) (height * 0.2);
            coverStoryAreaWidth = (int) (width * 1.0);
            coverStoryAreaHeight = height - sectionHeight - handlerMargin;

        }
        toolbar.measure(MeasureSpec.makeMeasureSpec(coverStoryAreaWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));

        // The toolbar is laid out along the bottom, so its height comes out of the cover area.
        coverStoryAreaHeight -= toolbar.getMeasuredHeight();

        int coverStoryHeight;
        int coverStoryWidth;
        if (landscape) {
            // Mirrors the grid's cell math. For example, height 900, three rows and `innerPadding`
            // 15 give (900 - 30) / 3 = 290.
            coverStoryHeight = (coverStoryAreaHeight - (smallDimension - 1) * innerPadding) / smallDimension;
            coverStoryWidth = (coverStoryAreaWidth - (bigDimension - 1) * innerPadding) / bigDimension;
        } else {
            coverStoryHeight = (coverStoryAreaHeight - (bigDimension - 1) * innerPadding) / bigDimension;
            coverStoryWidth = (coverStoryAreaWidth - (smallDimension - 1) * innerPadding) / smallDimension;
        }
        // The container spans two cells plus the gap between them and is one cell tall, matching
        // the two first-row cells the grid leaves empty in cover-story mode on a tablet.
        int coverFrameWith = coverStoryWidth * 2 + innerPadding;
        coverStoryContainer.measure(MeasureSpec.makeMeasureSpec(coverFrameWith, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(coverStoryHeight, MeasureSpec.EXACTLY));

        tileGrid.measure(MeasureSpec.makeMeasureSpec(coverStoryAreaWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(coverStoryAreaHeight, MeasureSpec.EXACTLY));

        accountButton.measure(MeasureSpec.makeMeasureSpec(sideWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));
        flipboardButton.measure(MeasureSpec.makeMeasureSpec(sideWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));

        // Each preview is 1.5 times its anchor's current size plus its own padding; for example, a
        // 200×100 anchor gives 300×150 before padding.
        for (TOCSectionPreview preview : sectionPreviews) {
            int w = preview.getAnchor().getWidth() * 3 / 2;
            int previewWidthWithPadding = w + preview.getPaddingLeft() + preview.getPaddingRight();
            int h = preview.getAnchor().getHeight() * 3 / 2;
            int previewHeightWithPadding = h + preview.getPaddingTop() + preview.getPaddingBottom();
            preview.measure(MeasureSpec.makeMeasureSpec(previewWidthWithPadding, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(previewHeightWithPadding, MeasureSpec.EXACTLY));
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int margin = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
        int m = getResources().getDimensionPixelSize(R.dimen.item_space);


        int coverStoryTop = 0;
        // In landscape `flipboardButton` is centred in the right side column just above the
        // toolbar: x = right - (sideWidth - w) / 2 - w. Its left edge is pushed out by `m`.
        // `accountButton` sits above it, separated by `margin`, and stretches from the same left
        // edge to the right edge.
        if (landscape) {
            int x = right - (sideWidth - flipboardButton.getMeasuredWidth()) / 2 - flipboardButton.getMeasuredWidth();
            int y = bottom - toolbar.getMeasuredHeight() - flipboardButton.getMeasuredHeight();
            flipboardButton.layout(x - m, y, x + flipboardButton.getMeasuredWidth(), y + flipboardButton.getMeasuredHeight());

            {
                int accountXPadding = x - m;
                int accountYPaddings = y - accountButton.getMeasuredHeight() - margin;
                accountButton.layout(accountXPadding, accountYPaddings, right, y);
            }

        } else {
            //设置帐号按钮和Flipboard按钮
            int leftMargin = margin;
            // In portrait `flipboardButton` sits at the top-left inset by `margin`,
            // `accountButton` is bottom-aligned to the band's height, and the cover area starts
            // below the band plus `margin`.
            flipboardButton.layout(leftMargin, leftMargin, leftMargin + flipboardButton.getMeasuredWidth(), leftMargin + flipboardButton.getMeasuredHeight());

            accountButton.layout(leftMargin, sectionHeight - accountButton.getMeasuredHeight(), leftMargin + accountButton.getMeasuredWidth(), sectionHeight );

            coverStoryTop = leftMargin + sectionHeight;
        }

        {
            // The grid and the cover container share the same top-left, so the container covers
            // the grid's first cells.
            tileGrid.layout(0, coverStoryTop, tileGrid.getMeasuredWidth(), coverStoryTop + tileGrid.getMeasuredHeight());
        }

        {
            coverStoryContainer.layout(0, coverStoryTop, coverStoryContainer.getMeasuredWidth(), coverStoryTop + coverStoryContainer.getMeasuredHeight());
        }

        {
            // The toolbar is pinned to the page's bottom edge at its measured width.
            int toolbarTop = bottom - toolbar.getMeasuredHeight();
            toolbar.layout(0, toolbarTop, toolbar.getMeasuredWidth(), bottom);
        }

        {
            // The handle sits in the top-right corner. The search box goes immediately to its
            // left, with its top inset by its top padding and its right edge pulled in by its
            // right padding.
            handleView.layout(right - handleView.getMeasuredWidth(), top, right, top + handleView.getMeasuredHeight());
            int y1 = top + searchBox.getPaddingTop();
            int x1 = right - handleView.getMeasuredWidth() - searchBox.getMeasuredWidth();
            int x2 = right - handleView.getMeasuredWidth() - searchBox.getPaddingRight();
            int y2 = y1 + searchBox.getMeasuredHeight();

            searchBox.layout(x1, y1, x2, y2);
        }

        // position the hover previews around their anchors, keeping them within the tile grid
        for (TOCSectionPreview preview : sectionPreviews) {
            // The code reads x from index 0 and y from index 1 of this array.
            int[] anchorPosition = DisplayUtil.getLocation(preview.getAnchor());
            int previewTop;
            int previewBottom = anchorPosition[1] + preview.getAnchor().getHeight() / 2 + preview.getMeasuredHeight() / 2 - preview.getPaddingBottom();
            int previewTopNoPadding = anchorPosition[1] + preview.getAnchor().getHeight() / 2 - preview.getMeasuredHeight() / 2 + preview.getPaddingTop();
            // If the centred content would rise above the grid top (offset by `top`), the
            // content's top is aligned with the anchor's top. If it would drop below the grid
            // bottom, the content's bottom is aligned with the anchor's bottom. Otherwise the
            // preview is centred on the anchor.
            if (previewTopNoPadding < tileGrid.getTop() + top) {
                // is there room below?
                previewTop = anchorPosition[1] - preview.getPaddingTop();
            } else if (previewBottom > tileGrid.getBottom() + top) {
                // is there room above?
                previewTop = anchorPosition[1] + preview.getAnchor().getHeight() - preview.getMeasuredHeight() + preview.getPaddingBottom();
            } else {
                // default to centered on anchor
                previewTop = anchorPosition[1] + preview.getAnchor().getHeight() / 2 - (preview.getMeasuredHeight() - preview.getPaddingTop() - preview.getPaddingBottom()) / 2 - preview.getPaddingTop();
            }

            int previewLeft;
            int previewLeftNoPadding = anchorPosition[0] + preview.getAnchor().getWidth() / 2 - preview.getMeasuredWidth() / 2 + preview.getPaddingLeft();
            int previewRightNoPadding = anchorPosition[0] + preview.getAnchor().getWidth() / 2 + preview.getMeasuredWidth() / 2 - preview.getPaddingRight();
            // The same three choices are made horizontally against the grid's left and right
            // edges, without the `top` offset.
            if (previewLeftNoPadding < tileGrid.getLeft()) {
                // is there room to right?
                previewLeft = anchorPosition[0] - preview.getPaddingLeft();
            } else if (previewRightNoPadding > tileGrid.getRight()) {
                // is there room to left?
                previewLeft = anchorPosition[0] + preview.getAnchor().getWidth() - preview.getMeasuredWidth() + preview.getPaddingRight();
            } else {
                // default to centered on anchor
                previewLeft = anchorPosition[0] + preview.getAnchor().getWidth() / 2 - (preview.getMeasuredWidth() - preview.getPaddingLeft() - preview.getPaddingRight()) / 2 - preview.getPaddingLeft();
            }
            preview.layout(previewLeft, previewTop, previewLeft + preview.getMeasuredWidth(), previewTop + preview.getMeasuredHeight());
        }
    }

    @Override
    public void onClick(View view) {
        if (FlipboardManager.instance.isTilted()) {

        }
    }
}
