/*
 * Draws a pagebox as a vertical list: a colored background, a header showing either a logo or a
 * title, one row per SidebarGroup item, and an optional "more" row near the bottom. setPagebox
 * applies the group's render hints and inflates the rows. It reads the section stored by bind, so
 * bind must come first. onMeasure stacks the header, the more row and the item rows until the
 * height runs out, and collapses the first row that overflows to 0x0. It also records in fitsAll
 * whether every row fitted. onLayout places rows until it reaches a zero-height one and pins the
 * more row near the bottom edge.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.activities.SubsectionActivity;
import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ColorUtils;
import flipboard.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PageboxList extends ViewGroup implements PageboxItemView {

    public PageboxList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    FeedItem item;
    /**
     * Stored by bind; setPagebox reads its tocSection and onMeasure reads its sidebarGroups, so
     * both need bind to have run.
     */
    private Section section;
    private View backgroundView;
    private View headerView;
    private ImageView logoView;
    private FLLabelTextView titleView;
    private View dividerView;
    private FLStaticTextView moreTextView;
    public View moreRow;
    /**
     * Item rows in the order they were added; onLayout stacks them in this order.
     */
    private List<View> rows = new ArrayList<>(10);
    /**
     * Gap kept between the view's bottom edge and the bottom of the more row.
     */
    private final int spacing = getResources().getDimensionPixelSize(R.dimen.item_space);
    /**
     * Set by setPagebox and read again by onMeasure and onLayout for alwaysShowMore, so setPagebox
     * must run before the first measure pass.
     */
    private SidebarGroup.RenderHints hints;
    /**
     * Written by each onMeasure pass and read by onLayout; it stays true only when every row
     * fitted within the available height.
     */
    private boolean fitsAll;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundView = findViewById(R.id.background);
        headerView = findViewById(R.id.header);
        titleView = (FLLabelTextView) findViewById(R.id.title);
        logoView = (ImageView) findViewById(R.id.logo);
        dividerView = findViewById(R.id.divider);
        moreRow = findViewById(R.id.more_row);
        // The text view is looked up inside the more row's own subtree, so R.id.text resolves to
        // that row's label.
        moreTextView = (FLStaticTextView) moreRow.findViewById(R.id.text);
    }

    @Override
    public final void bind(Section section, final FeedItem item) {
        this.item = item;
        this.section = section;
    }

    @Override
    public void setPagebox(SidebarGroup sidebarGroup) {
        hints = sidebarGroup.getPageboxHints();

        // Each color hint is optional; when one is null, the color from the inflated layout stays.
        if (hints.backgroundColor != null) {
            backgroundView.setBackgroundColor(ColorUtils.parseHexColor(hints.backgroundColor));
        }

        // A logo image from the hints takes precedence: the logo is shown and the title hidden.
        // Otherwise the title text is set and optionally colored, and the logo view's visibility
        // is left as inflated.
        String logoImage = null;
        if (hints.logoImage != null) {
            logoImage = hints.logoImage.getImage();
        }
        if (logoImage != null) {
            ImageLoader.with(getContext()).load(logoImage).into(logoView);
            logoView.setVisibility(VISIBLE);
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(sidebarGroup.title);
            if (hints.titleColor != null) {
                titleView.setTextColor(ColorUtils.parseHexColor(hints.titleColor));
            }
        }

        if (hints.dividerColor != null) {
            dividerView.setBackgroundColor(ColorUtils.parseHexColor(hints.dividerColor));
        }

        for (FeedItem feedItem : sidebarGroup.items) {
            feedItem.sidebarType = "pageboxList";
            View row = View.inflate(getContext(), R.layout.item_pagebox_list_row, null);

            FLMediaView photo = (FLMediaView) row.findViewById(R.id.avatar);
            String image = feedItem.getImageUrl();
            // The avatar is shown only when the item has an image URL and the hints allow images;
            // otherwise its visibility is left as inflated.
            if (image != null && hints.showImages) {
                ImageLoader.with(getContext()).load(image).into(photo);
                photo.setVisibility(VISIBLE);
            }

            FLStaticTextView title = (FLStaticTextView) row.findViewById(R.id.title);
            title.setText(feedItem.title);
            if (hints.textColor != null) {
                title.setTextColor(ColorUtils.parseHexColor(hints.textColor));
            }
            // The item whose remoteid equals section.tocSection.remoteid is drawn in bold and its
            // row's click listener is cleared. Items with a null remoteid skip the comparison.
            if (feedItem.remoteid != null && feedItem.remoteid.equals(section.tocSection.remoteid)) {
                title.setTypeface(FlipboardManager.instance.bold);
                row.setOnClickListener(null);
            }

            View divider = row.findViewById(R.id.divider);
            if (hints.dividerColor != null) {
                divider.setBackgroundColor(ColorUtils.parseHexColor(hints.dividerColor));
            }

            // Stores the FeedItem on the row so the item can be read back from the row view.
            row.setTag(feedItem);
            addView(row);
            rows.add(row);
        }

        if (hints.textColor != null) {
            moreTextView.setTextColor(ColorUtils.parseHexColor(hints.textColor));
        }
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The view always takes the full size given by the specs; only the height has padding
        // removed for the row budget.
        setMeasuredDimension(widthSize, heightSize);
        int maxHeight = heightSize - getPaddingBottom() - getPaddingTop();

        int unspecifiedMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);


        // background view must measure first. the size of this view is kind of special, since there's a
        // background color that spans to the edges (not padding), but everything else inside the edges.
        backgroundView.measure(widthMeasureSpec, heightMeasureSpec);

        // Content width comes from the background's measured width minus horizontal padding. The
        // header, the more row and each item row are measured at this exact width with unbounded
        // height, so each reports its natural height.
        int width = backgroundView.getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int restrictedWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        headerView.measure(restrictedWidth, unspecifiedMeasureSpec);
        moreRow.measure(restrictedWidth, unspecifiedMeasureSpec);

        // A running total of used height, despite its name. It starts with the header and the more
        // row, so the more row's space is always reserved even when it ends up hidden.
        int heightRemaining = headerView.getMeasuredHeight() + moreRow.getMeasuredHeight();
        boolean noMoreRows = false;
        fitsAll = true;
        for (int i = 0; i < rows.size(); i++) {
            if (noMoreRows) {
                break;
            }

            View row = rows.get(i);
            row.measure(restrictedWidth, unspecifiedMeasureSpec);
            heightRemaining += row.getMeasuredHeight();
            // Example: maxHeight 600, header 80, more row 60, rows of 100 each. After four rows
            // the total is 540; the fifth makes it 640, which exceeds 600. That row is remeasured
            // to 0x0, fitsAll turns false and the loop stops. onLayout stops at that zero-height
            // row, so no later row is placed.
            noMoreRows = heightRemaining > maxHeight;
            if (noMoreRows) {
                row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                // fitsAll is reset to true before the loop and cleared here once a row is cut.
                fitsAll = false;
            }
        }
        // The more row is visible only when SubsectionActivity.shouldShowMore agrees for the
        // section's sidebar groups and, in addition, rows were cut or the hints ask to always show
        // it.
        boolean showMore = SubsectionActivity.shouldShowMore(section.sidebarGroups) && (!fitsAll || hints.alwaysShowMore);
        moreRow.setVisibility(showMore ? VISIBLE : GONE);
    }

    @Override
    protected void onLayout(boolean hasChanged, int left, int top, int right, int bottom) {
        int height = bottom - top;
        int y = getPaddingTop();
        int x = getPaddingLeft();

        // The background is placed at the padded origin with its measured size; the header is laid
        // out over its top.
        backgroundView.layout(x, y, x + backgroundView.getMeasuredWidth(), y + backgroundView.getMeasuredHeight());
        headerView.layout(x, y, x + headerView.getMeasuredWidth(), y + headerView.getMeasuredHeight());

        y += headerView.getMeasuredHeight();
        for (View view : rows) {
            // A zero measured height marks the row cut by onMeasure; it and every row after it are
            // left unplaced.
            if (view.getMeasuredHeight() > 0) {
                view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
                y += view.getMeasuredHeight();
            } else {
                break;
            }
        }

        // Uses the same cut-or-always test as onMeasure, without the shouldShowMore part. The
        // row's bottom edge is spacing above the view's bottom; for example, height 700, spacing
        // 16 and a 60 px row place it from 624 to 684. If onMeasure set it GONE, it is laid out
        // but not drawn.
        if (!fitsAll || hints.alwaysShowMore) {
            y = height - spacing;
            moreRow.layout(x, y - moreRow.getMeasuredHeight(), x + moreRow.getMeasuredWidth(), y);
        }
    }
}
