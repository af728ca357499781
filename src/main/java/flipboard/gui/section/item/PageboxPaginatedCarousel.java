/*
 * Shows a sidebar group as a swipeable carousel of magazine tiles over a paged background of the
 * items' images, with a title above. setPagebox fills one item list that the carousel, the
 * background pager's adapter and the image prefetcher all share, and links the carousel to the
 * background pager. bind stores the section and picks the action bar offset that measuring and
 * layout use. The carousel calls back into this view through getView to build tiles and through
 * loadMoreIfNeeded to extend prefetching as the user moves.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.CarouselView;
import flipboard.gui.DepthPageTransformer;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.ImageListProvider;
import flipboard.gui.ItemViewAdapter;
import flipboard.gui.SyncedViewPager;
import flipboard.gui.ViewAdapter;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.model.SidebarGroup;
import flipboard.service.FLAdManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;
import flipboard.util.ImageLoader;
import flipboard.util.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

public class PageboxPaginatedCarousel extends FLViewGroup implements ItemViewAdapter, PageboxItemView, ViewAdapter {
    /**
     * Number of items whose images each preloadImages call prefetches; as a shared static,
     * changing it affects every carousel.
     */
    public static int preloadCount = 5;
    @Bind(R.id.carousel) protected CarouselView carouselView;
    @Bind(R.id.carousel_background_pager) protected SyncedViewPager backgroundPager;
    @Bind(R.id.carousel_background_darkening) protected View backgroundDarkeningView;
    @Bind(R.id.carousel_title) protected FLTextView pageboxCarouselTitleView;
    Section section;
    String usageType;
    /**
     * Set by setPagebox, and a tile click reads its type and page index, so setPagebox and bind
     * must both have run before a tap.
     */
    SidebarGroup.RenderHints renderHints;
    private FeedItem currentItem;
    /**
     * Height reserved above the title, set in bind; it stays 0 before bind and for cover stories.
     */
    private int actionBarHeight;
    /**
     * Index of the last item whose image has been prefetched; it is -1 after an empty group.
     */
    private int lastLoadedIndex;
    int itemCount;
    private final List<FeedItem> items = new ArrayList<FeedItem>();

    public PageboxPaginatedCarousel(Context context) {
        super(context);
    }

    public PageboxPaginatedCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageboxPaginatedCarousel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        carouselView.setViewAdapter(this);
        carouselView.setOnPageSelectedListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The title is measured first because its height is subtracted from the carousel's height.
        measureChildWithMargins(pageboxCarouselTitleView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        // Example: a 1080 by 1920 spec with no padding, a 100 px title and a 168 px action bar
        // gives the carousel exactly 1080 by 1652.
        int cvHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom() - pageboxCarouselTitleView.getMeasuredHeight() - actionBarHeight, MeasureSpec.EXACTLY);

        // The background pager and darkening view get the full specs so that they cover the whole
        // view, padding included.
        backgroundPager.measure(widthMeasureSpec, heightMeasureSpec);
        backgroundDarkeningView.measure(widthMeasureSpec, heightMeasureSpec);
        carouselView.measure(childWidthSpec, cvHeightSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = (r - l) - getPaddingRight();
        int top = getPaddingTop() + actionBarHeight;

        // The backgrounds start at y 0, ignoring padding and the action bar offset. The title
        // starts at top padding plus actionBarHeight, and the carousel sits right below it because
        // the title's returned height is added to top.
        layoutBelowTop(backgroundPager, 0, left, right, Gravity.CENTER_HORIZONTAL);
        layoutBelowTop(backgroundDarkeningView, 0, left, right, Gravity.CENTER_HORIZONTAL);
        top += layoutBelowTop(pageboxCarouselTitleView, top, left, right, Gravity.LEFT);
        layoutBelowTop(carouselView, top, left, right, Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void setPagebox(final SidebarGroup sidebarGroup) {
        items.clear();
        // Items are copied into this view's own list. The carousel and the background adapter both
        // receive that same list, so clearing it here changes what they see.
        items.addAll(sidebarGroup.items);
        carouselView.setItems(items);
        carouselView.linkViewPager(backgroundPager);
        backgroundPager.setPageTransformer(false, new DepthPageTransformer());
        backgroundPager.setAdapter(new ImageListProvider(items) {
            @Override
            public Image getImage(Object obj) {
                return ((FeedItem) obj).getImage();
            }
        });
        // The first item's subhead takes precedence over the group title; with an empty group the
        // title text is left as it was.
        if (items != null && !items.isEmpty()) {
            FeedItem firstItem = items.get(0);

            if (firstItem.subhead != null) {
                pageboxCarouselTitleView.setText(firstItem.subhead);
            } else {
                pageboxCarouselTitleView.setText(sidebarGroup.title);
            }
        }
        // Prefetches the images of items 0 to preloadCount - 1, or fewer if the group is shorter.
        preloadImages(0);
        renderHints = sidebarGroup.getPageboxHints();
        usageType = sidebarGroup.usageType;
        itemCount = sidebarGroup.items.size();
    }

    @Override
    public void loadMoreIfNeeded(int position, Object item) {
        FeedItem fi = (FeedItem) item;
        if (fi != null) {
            // Extends prefetching when the shown position comes within two of lastLoadedIndex.
            // Example with 10 items and preloadCount 5: setPagebox loads items 0 to 4. At position
            // 2, 2 + 2 >= 4, so items 4 to 8 are fetched and lastLoadedIndex becomes 8. At
            // position 6, items 8 and 9 follow.
            if (position + 2 >= lastLoadedIndex) {
                preloadImages(lastLoadedIndex);
            }
        }
    }

    @Override
    public void bind(final Section s, FeedItem pagebox) {
        this.currentItem = pagebox;
        this.section = s;
        // Outside cover stories the layout reserves a full action bar height above the title, and
        // a null section gets 0 like cover stories. The new value takes effect on the next measure
        // and layout.
        if (section != null && !section.isCoverStories()) {
            Resources resources = getContext().getResources();
            actionBarHeight = resources.getDimensionPixelSize(R.dimen.action_bar_height);
        } else {
            actionBarHeight = 0;
        }
    }

    @Override
    public FeedItem getItem() {
        return currentItem;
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
    public final void setButtonClickListener(int index, OnClickListener listener) {
    }

    @Override
    public final View getView(final Object pageItem, int position, View convertView, ViewGroup parent) {
        final FeedItem item = (FeedItem) pageItem;
        PaginatedMagazineTile view;
        // Any recycled view is reused as a tile, since getViewType reports one type for every
        // position. Its item and both listeners are replaced, so a reused tile acts for the new
        // item.
        if (convertView != null) {
            view = (PaginatedMagazineTile) convertView;
        } else {
            view = (PaginatedMagazineTile) View.inflate(parent.getContext(), R.layout.paginated_magazine_tile, null);
        }
        view.setItem(item);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.clickValue != null) {
                    FLAdManager.logClick(item.clickValue, null);
                }
                Section targetSection = new Section(new FeedSectionLink(item));
                UsageEvent.create(EventAction.pagebox_tap, EventCategory.section)
                        .set(CommonEventData.section_id, section.tocSection.remoteid)
                        .set(CommonEventData.display_style, renderHints.type)
                        .set(CommonEventData.type, usageType)
                        .set(CommonEventData.number_items, itemCount)
                        .set(CommonEventData.page_num, renderHints.pageIndex)
                        .set(CommonEventData.target_id, targetSection.tocSection.remoteid)
                        .set(CommonEventData.method, EventAction.enter)
                        .submit();
                // The context must be a FlipboardActivity, or this cast throws.
                NavigationHelper.openSection((FlipboardActivity)getContext(), targetSection, SidebarGroup.getPageboxNavFrom(usageType));
            }
        });
        // This listener only records a subscribe usage event, with the item's section id as the
        // target.
        view.followButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UsageEvent.create(EventAction.pagebox_tap, EventCategory.section)
                        .set(CommonEventData.section_id, section.tocSection.remoteid)
                        .set(CommonEventData.display_style, renderHints.type)
                        .set(CommonEventData.type, usageType)
                        .set(CommonEventData.number_items, itemCount)
                        .set(CommonEventData.page_num, renderHints.pageIndex)
                        .set(CommonEventData.target_id, new FeedSectionLink(item).remoteid)
                        .set(CommonEventData.method, EventAction.subscribe)
                        .submit();
            }
        });
        return view;
    }

    @Override
    public final int getViewType(int position) {
        return 0;
    }

    private static int getItemViewType() {
        return 0;
    }

    // Prefetches the images of the next few items, starting at startIndex
    private void preloadImages(int startIndex) {
        // The window ends at the last item when fewer than preloadCount remain; for an empty list
        // it is -1 and the loop does nothing. Example: startIndex 0, preloadCount 5 and 3 items
        // prefetch items 0 to 2.
        lastLoadedIndex = Math.min(startIndex + preloadCount - 1, items.size() - 1);
        for (int i = startIndex; i <= lastLoadedIndex; i++) {
            FeedItem fi = items.get(i);
            String url;
            // Before the first measure the view's width is 0, so the screen size is used to choose
            // the image URL instead.
            if (getMeasuredWidth() > 0) {
                url = fi.getBestUrl(getMeasuredWidth(), getMeasuredHeight());
            } else {
                FlipboardApplication flipboardApplication = FlipboardApplication.instance;
                url = fi.getBestUrl(flipboardApplication.screenWidth, flipboardApplication.screenHeight);
            }
            if (url != null) {
                ImageLoader.with(getContext())
                        .load(url)
                        .prefetch();
            }
        }
    }
}
