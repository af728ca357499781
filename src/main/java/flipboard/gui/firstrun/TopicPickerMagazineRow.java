/*
 * Shows one MagazineRowItem as a header, a loading spinner or a horizontally scrolling strip of
 * magazine tiles. bindSection is the entry point. It returns the previous tiles to a shared
 * RecycleBin, takes or inflates one tile per magazine, styles and wires each tile, and then
 * restores the section's saved scroll offset. While a section is bound, scroll changes are written
 * back to its scrollX, so each MagazineRowItem keeps its own position when this view is rebound to
 * another item.
 */
package flipboard.gui.firstrun;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.CustomHorizontalScrollView;
import flipboard.gui.OnIndexChangedListener;
import flipboard.model.Magazine;
import flipboard.toolbox.RecycleBin;
import flipboard.util.ColorUtils;
import flipboard.util.ImageLoader;

/**
 * Row of magazines (tiles) in the Topic/Magazine Picker.
 * <p/>
 * Uses a horizontally scrolling {@link android.widget.LinearLayout}
 * rather than a horizontally scrolling {@link android.support.v7.widget.RecyclerView}
 * so that scroll positions can persist through recycling.
 */
public class TopicPickerMagazineRow extends FrameLayout {
    /**
     * The item currently bound. It is null until the first bindSection, and the scroll listener
     * writes into it.
     */
    MagazineRowItem section;

    @Bind(R.id.topic_picker_magazine_row_content_container)
    View contentContainer;
    @Bind(R.id.topic_picker_magazine_row_loading_indicator)
    ProgressBar loadingIndicator;
    @Bind(R.id.topic_picker_magazine_row_header_container)
    View magazineRowHeaderContainer;
    @Bind(R.id.topic_picker_magazine_row_header_text)
    TextView magazineRowHeaderText;
    @Bind(R.id.topic_picker_magazine_row_scrollview)
    CustomHorizontalScrollView scrollView;
    @Bind(R.id.topic_picker_magazine_row_container)
    LinearLayout magazineRowContainer;
    @BindDimen(R.dimen.topic_picker_magazine_side_padding)
    int sidePadding;
    @BindDimen(R.dimen.topic_picker_magazine_gap)
    int gap;
    /**
     * Read when a tile is clicked, not when the tile is bound, so a listener set later still
     * applies.
     */
    TopicTileClickListener magazineTileClickListener;

    public TopicPickerMagazineRow(Context context) {
        super(context);
    }

    public TopicPickerMagazineRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicPickerMagazineRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public TopicPickerMagazineRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        loadingIndicator.getIndeterminateDrawable().setColorFilter(ColorUtils.getColorFilterForResource(R.color.brand_red));
        // Stores the offset reported by the scroll view in the bound section; bindSection reads it
        // back with scrollTo.
        scrollView.setOnScrollChangedListener(new OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int newIndex) {
                if (section != null) {
                    section.scrollX = newIndex;
                }
            }
        });
    }

    /**
     * The spinner and the content are never visible together.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            loadingIndicator.setVisibility(VISIBLE);
            contentContainer.setVisibility(GONE);
        } else {
            loadingIndicator.setVisibility(GONE);
            contentContainer.setVisibility(VISIBLE);
        }
    }

    public final void bindSection(final MagazineRowItem section, RecycleBin<String> recycleBin) {
        this.section = section;
        // A row with a request pending shows only the spinner, yet its tiles are still rebuilt
        // below.
        setLoading(section.requestPending);
        if (!TextUtils.isEmpty(section.headerText)) {
            magazineRowHeaderText.setText(section.headerText);
            magazineRowHeaderContainer.setVisibility(VISIBLE);
        } else {
            magazineRowHeaderContainer.setVisibility(GONE);
        }

        // Always removes index 0, so the loop drains the container. Each removed tile goes into
        // the bin under the shared key, to be reused by this row or another one.
        while (magazineRowContainer.getChildCount() > 0) {
            View child = magazineRowContainer.getChildAt(0);
            magazineRowContainer.removeViewAt(0);
            recycleBin.add("recycle_type_magazine_tile", child);
        }
        int tileCount = section.magazines.size();
        for (int i = 0; i < tileCount; i++) {
            // A null from the bin means no spare tile is left, so a new one is inflated; the
            // container is passed only for its layout params, and the tile is not attached yet.
            TopicPickerMagazineTile tile = recycleBin.remove("recycle_type_magazine_tile", TopicPickerMagazineTile.class);
            if (tile == null) {
                tile = (TopicPickerMagazineTile) LayoutInflater.from(getContext()).inflate(R.layout.topic_picker_magazine_tile, magazineRowContainer, false);
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tile.getLayoutParams();
            // The first tile gets sidePadding on the left and the rest get gap; only the last tile
            // gets sidePadding on the right. With three tiles, the left margins are sidePadding,
            // gap, gap and the right margins are 0, 0, sidePadding; a single tile gets sidePadding
            // on both sides.
            layoutParams.leftMargin = i == 0 ? sidePadding : gap;
            layoutParams.rightMargin = i == tileCount - 1 ? sidePadding : 0;

            final Magazine magazine = section.magazines.get(i);
            boolean hideContent = section.hideContent;
            // This must be set before setSelected below, because setSelected writes the state back
            // to tile.magazine.
            tile.magazine = magazine;
            tile.backgroundImageView.reset();
            if (magazine.image != null) {
                // Prefer first dominant color if present.
                int colorValue;
                int[] dominantColors = magazine.image.getDominantColors();
                // An image with no dominant colors falls back to the tile's medium gray for the
                // placeholder.
                if (dominantColors.length > 0) {
                    colorValue = dominantColors[0];
                } else {
                    // No colors available, so use the default color.
                    colorValue = tile.colorGrayMedium;
                }
                ColorDrawable placeholderDrawable = new ColorDrawable(colorValue);
                // Two loads go into the same view: the smallest URL first, then the largest URL
                // with the color placeholder.
                ImageLoader.with(tile.getContext()).load(magazine.image.getSmallestAvailableUrl()).into(tile.backgroundImageView);
                ImageLoader.with(tile.getContext()).placeholder(placeholderDrawable).load(magazine.image.getLargestAvailableUrl()).into(tile.backgroundImageView);
            }

            // With content hidden, the tile has no mask background and no title, leaving only the
            // image.
            if (hideContent) {
                tile.backgroundImageMaskView.setBackgroundResource(0);
                tile.titleView.setText(null);
            } else {
                tile.backgroundImageMaskView.setBackgroundColor(tile.colorDarkeningMaskGray40);
                tile.titleView.setText(magazine.title);
            }
            tile.setSelected(magazine.isSelected);

            // A new listener on each bind captures this magazine and section, so a reused tile
            // never reports the item it was bound to before.
            tile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View tileView) {
                    if (magazineTileClickListener != null) {
                        magazineTileClickListener.onTileClicked((TopicPickerMagazineTile) tileView, magazine, section);
                    }
                }
            });
            magazineRowContainer.addView(tile);
        }
        // Restores this section's saved horizontal offset and keeps the current vertical offset.
        scrollView.scrollTo(section.scrollX, scrollView.getScrollY());
    }

    public void setOnMagazineTileClickListener(TopicTileClickListener listener) {
        magazineTileClickListener = listener;
    }

}
