/*
 * Shows items in a horizontally paging SyncedViewPager, optionally with a PagerIndicatorStrip
 * above it, both created from styled attributes when the view is built. Callers must call
 * setViewAdapter before setItems; setItems loads the shared adapter and reports page 0 as
 * selected. Pager callbacks move the indicator and pass the selected position and item to the
 * listener. onMeasure sizes the pager to the height left after the indicator, and setFlipActive
 * switches the hosting activity's gestures off and back on as the flip state moves to and from 0.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;

import flipboard.activities.FlipboardActivity;
import flipboard.app.Styleables;
import flipboard.app.flipping.Flippable;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;

import java.util.List;

/**
 * A view for switching content items in a pager, with an optional page indicator.
 */
public class CarouselView extends FLViewGroup implements ViewPager.OnPageChangeListener, Flippable {
    private SyncedViewPager viewPager;
    private PagerIndicatorStrip indicator;
    private FlipboardActivity activity;
    /**
     * One adapter instance holds both the view provider and the item list and is reused by every
     * setItems call.
     */
    private final ItemAdapter2 pagerAdapter = new ItemAdapter2(this);
    /**
     * containerWidth and scaledWidth come from the height, not the width: height 400 with a 20px
     * indicator gives controlHeight 360, secondaryScale 0.5 gives 180, then primaryScale 0.8 gives
     * 144.
     */
    int containerWidth;
    int scaledWidth;
    /**
     * Starts at a value that is not 0, so the first non-zero state is not treated as leaving state
     * 0.
     */
    private int lastScrollState = Integer.MIN_VALUE;
    private float primaryScale;
    private float secondaryScale;
    private ItemViewAdapter pageSelectedListener;

    public CarouselView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // The context must be a FlipboardActivity, otherwise this cast throws ClassCastException.
        activity = (FlipboardActivity) context;

        // Without attributes the defaults are scales of 1, a zero page margin and no indicator.
        float primaryScale = 1;
        float secondaryScale = 1;
        int pageMargin = DisplayUtil.dpToPx(0, context);
        boolean showIndicator = false;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, Styleables.CarouselView);
            // Both scales are clamped into the range 0 to 1.
            primaryScale = CommonUtils.clamp(array.getFloat(0, primaryScale), 0, 1);
            secondaryScale = CommonUtils.clamp(array.getFloat(1, secondaryScale), 0, 1);
            pageMargin = array.getDimensionPixelSize(2, pageMargin);
            showIndicator = array.getBoolean(3, showIndicator);
            array.recycle();
        }
        this.primaryScale = primaryScale;
        this.secondaryScale = secondaryScale;

        setPadding(0, 0, 0, 0);
        this.viewPager = new SyncedViewPager(context);
        viewPager.setPageMargin(pageMargin);
        viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        viewPager.setOnPageChangeListener(this);

        addView(viewPager);

        // The indicator is added after the pager, so it is a later child in the group.
        if (showIndicator) {
            indicator = new PagerIndicatorStrip(context);
            indicator.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(indicator);
        }
        viewPager.setPageTransformer(true, new ScrollStateRelay(this));
    }

    public final void linkViewPager(SyncedViewPager viewPagerToLink) {
        // Sync is switched on for this carousel's own pager and off for the linked one.
        viewPager.setViewPager(viewPagerToLink);
        viewPager.setSyncEnabled(true);
        viewPagerToLink.setSyncEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int controlHeight = height;

        if (indicator != null) {
            measureChildWithMargins(indicator, widthMeasureSpec, 0, heightMeasureSpec, 0);
            // Twice the indicator height is removed so that onLayout can reserve the same amount
            // above and below the pager.
            controlHeight -= 2 * indicator.getMeasuredHeight();
        }

        containerWidth = (int) (controlHeight * secondaryScale);
        scaledWidth = (int) (containerWidth * primaryScale);

        viewPager.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(controlHeight, MeasureSpec.EXACTLY));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingFromTop = 0;
        paddingFromTop = layoutBelowTop(indicator, paddingFromTop, 0, right - left, Gravity.CENTER);

        int childTop = paddingFromTop;
        // Centers the pager in the leftover space: height 400, paddingFromTop 20 and pager height
        // 360 give (400 - 40 - 360) / 2 = 0, so the pager top is 20.
        childTop += (bottom - top - paddingFromTop * 2 - viewPager.getMeasuredHeight()) / 2;

        layoutBelowTop(viewPager, childTop, 0, right - left, Gravity.CENTER);
    }


    /**
     * Sets the view adapter used for the carousel items
     *
     * @param adapter ViewAdapter used to display items
     */
    public void setViewAdapter(ViewAdapter adapter) {
        pagerAdapter.viewProvider = adapter;
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Sets items for displaying in carousel
     *
     * @param items List of items to be shown in carousel
     * @throws IllegalStateException if no view adapter has been set
     */
    public void setItems(List items) {
        if (pagerAdapter.viewProvider == null) {
            throw new IllegalStateException("ViewAdapter not found! Must call setViewAdapter() first.");
        }
        pagerAdapter.items.clear();
        pagerAdapter.items.addAll(items);
        pagerAdapter.notifyDataSetChanged();
        if (indicator != null) {
            indicator.setIndicatorCount(pagerAdapter.getCount());
            indicator.setSelectedIndex(0);
        }
        // The pager does not report the initial page itself, so the listener is told here about
        // position 0; it is skipped when the adapter reports zero items.
        onPageSelected(0);
    }

    /**
     * Sets listener to listen page selection changes
     *
     * @param pageSelectedListener listener notified with the selected position and item
     */
    public void setOnPageSelectedListener(ItemViewAdapter pageSelectedListener) {
        this.pageSelectedListener = pageSelectedListener;
    }

    @Override
    public final void onPageScrolled(int pageIndex, float offsetPercentage, int offsetPixels) {
        if (indicator != null) {
            // Adding 0.5 rounds to the nearest page, so page 2 scrolled 0.6 of the way gives 3.1
            // and selects index 3.
            indicator.setSelectedIndex((int) (pageIndex + offsetPercentage + 0.5f));
        }
    }

    @Override
    public final void onPageSelected(int pageIndex) {
        // The count check keeps getItem from being called on an empty adapter.
        if (pageSelectedListener != null && pagerAdapter.getCount() > 0) {
            Object item = pagerAdapter.getItem(pageIndex);
            pageSelectedListener.loadMoreIfNeeded(pageIndex, item);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void setFlipActive(boolean active, int state) {
        // Gestures are disabled in state 0 and restored once the state leaves 0
        if (state == 0) {
            activity.disableGestures();
        } else if (lastScrollState == 0) {
            FlipboardActivity flipboardActivity = activity;
            // Gestures are restored from gesturesWereEnabled only if backPressHandled is set, and
            // the flag is then cleared so the restore happens once.
            if (flipboardActivity.backPressHandled) {
                flipboardActivity.gesturesEnabled = flipboardActivity.gesturesWereEnabled;
                flipboardActivity.backPressHandled = false;
            }
        }
        // Recorded so the next call can tell whether the state is leaving 0.
        lastScrollState = state;
    }
}
