/*
 * Fills one page with a vertical stack of post rows under a toolbar, and logs a display event when
 * the page becomes active at position 0. create builds the page in a fixed order: separator, rows
 * container, inflated toolbar, binding, rows sized from the screen height, and only then the title
 * and items. refreshItems maps the item list onto the row views and moves the first item with an
 * image into the large first row. onMeasure works out how many rows fit in the measured height and
 * refreshes the rows when that number changes.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.app.flipping.Flippable;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.ActionQueue;
import flipboard.util.FlipboardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of SimplePostItemViews to fill up the screen, plus a toolbar.
 */
public class SimplePostItemList extends FrameLayout implements Flippable {
    /**
     * The row views are made once by layoutItemViews and never added to later, so refreshItems can
     * only hide the surplus rows.
     */
    final List<SimplePostItemView> itemViews = new ArrayList<SimplePostItemView>(5);
    @Bind(R.id.simple_post_item_toolbar) FLToolbar toolbar;
    @BindDimen(R.dimen.action_bar_height) int toolBarHeight;
    @BindDimen(R.dimen.section_simple_post_item_height) int itemHeight;
    Section section;
    String from;
    /**
     * The number of rows that get filled: the smaller of visibleCount and the item count.
     */
    int displayCount;
    private final List<FeedItem> items = new ArrayList<FeedItem>(5);
    /**
     * The number of rows that fit in the height available below the toolbar.
     */
    private int visibleCount;
    private FeedItem endCardItem;
    // Views that get created in code
    private LinearLayout itemsContainer;

    private SimplePostItemList(Context context) {
        super(context);
    }

    public SimplePostItemList(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SimplePostItemList(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public static SimplePostItemList create(Context context, CharSequence title, List<FeedItem> items, Section section, FeedItem endCardItem,
                                            String from) {
        SimplePostItemList list = new SimplePostItemList(context);
        list.addView(new PostSeparatorView(list, context));
        list.itemsContainer = new LinearLayout(context);
        list.itemsContainer.setOrientation(LinearLayout.VERTICAL);
        list.addView(list.itemsContainer);
        LayoutInflater.from(context).inflate(R.layout.simple_post_item_toolbar_inverted, list);
        // Binding must come after the toolbar is inflated and before layoutItemViews; until then
        // itemHeight is 0 and the division there would throw.
        ButterKnife.bind(list);
        list.layoutItemViews(context);
        list.section = section;
        list.from = from;
        list.setTitle(title);
        // section and from are assigned first because setItems reaches refreshItems, which passes
        // them to every row; endCardItem is read only later, by setFlipActive.
        list.setItems(items);
        list.endCardItem = endCardItem;

        list.setBackgroundResource(R.color.background_light);
        return list;
    }

    private void layoutItemViews(Context context) {
        // Example: a 1920-pixel screen, a 72-pixel status bar, a 168-pixel toolbar and 240-pixel
        // items give (1920 - 72 - 168) / 240 = 7 rows; integer division drops any remainder.
        visibleCount = (DisplayUtil.getScreenHeight() - DisplayUtil.getStatusBarHeight(context) - toolBarHeight) / itemHeight;
        for (int i = 0; i < visibleCount; i++) {
            SimplePostItemView simplePostItemView = new SimplePostItemView(context);
            LinearLayout.LayoutParams layoutParams;
            // The first row has zero height and weight 1, so it takes all the space the
            // fixed-height rows leave, including the remainder from the division.
            if (i == 0) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
            } else {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight, 0);
            }
            simplePostItemView.setLayoutParams(layoutParams);
            itemsContainer.addView(simplePostItemView);
            itemViews.add(simplePostItemView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A zero size, such as an unspecified measure spec can give, keeps the previous count.
        if (totalHeight > 0) {
            int oldVisibleCount = visibleCount;
            // The measured height already leaves out the status bar. A count above
            // itemViews.size() adds no rows, because the refresh loop visits only the existing
            // views.
            visibleCount = (totalHeight - toolBarHeight) / itemHeight;
            if (visibleCount != oldVisibleCount) {
                // The refresh happens before super.onMeasure, so the children are measured with
                // their new content.
                refreshItems();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    public void setItems(List<FeedItem> items) {
        FlipboardUtil.assertUiThread("SimplePostItemList:setItems");
        this.items.clear();
        // The items are copied into this view's own list, so later changes to the caller's list
        // are not seen.
        this.items.addAll(items);
        refreshItems();
    }

    private void refreshItems() {
        displayCount = Math.min(visibleCount, items.size());
        int imageItemIndex = 0;
        int count = itemViews.size();
        // Reads items.get(i) up to count - 2, stopping early when there are fewer items. If no
        // item has an image, index 0 is used.
        for (int i = 0; i < Math.min(count - 1, items.size()); i++) {
            FeedItem feedItem = items.get(i);
            if (feedItem.hasImage()) {
                imageItemIndex = i;
                break;
            }
        }
        // The first view shows the first item with an image; that item's slot shows item 0 instead.
        for (int i = 0; i < count; i++) {
            SimplePostItemView simplePostItemView = itemViews.get(i);
            if (i < displayCount) {
                FeedItem item = null;
                int imageMode = 0;
                // Example: for items A and B without images, then C with an image, imageItemIndex
                // is 2. Row 0 shows C, row 1 shows B, row 2 shows A, and later rows show their own
                // items.
                if (i == 0) {
                    // Mode 1 is the full-bleed image layout of the row view; every other row uses
                    // mode 0.
                    imageMode = 1;
                    item = items.get(imageItemIndex);
                } else {
                    if (i == imageItemIndex) {
                        imageMode = 0;
                        item = items.get(0);
                    } else {
                        item = items.get(i);
                    }
                }
                // The mode is set before the item: if the mode changed, setImageMode re-applies
                // the row's previous item, and setItem then applies the new one under the new
                // mode.
                simplePostItemView.setImageMode(imageMode);
                simplePostItemView.setItem(section, item);
                simplePostItemView.setFrom(from);
                simplePostItemView.setVisibility(View.VISIBLE);
            } else {
                simplePostItemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void setFlipActive(boolean active, int position) {
        // Only activation at position 0 records a display of the end card item, with the type
        // partner_end_card.
        if (active && position == 0) {
            ActionQueue.createItemEvent(UsageEvent.EventCategory.general, UsageEvent.EventAction.display, section, endCardItem, null)
                    .set(UsageEvent.CommonEventData.type, "partner_end_card")
                    .submit();
        }
    }
}
