/*
 * Builds one tab view per adapter page into a single TabStrip child and registers a PagerListener
 * on the pager. Each pager event is copied into the strip's selectedPosition and selectionOffset,
 * redrawn as a sliding indicator, and forwarded to the optional TabPageChangeListener.
 * setViewPager must run before updateTabs or any tab click, since both use viewPager and adapter.
 */
package flipboard.gui.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.toolbox.DisplayUtil;

/**
 * The row of tabs above a ViewPager. Each page of the pager's {@link FragmentTabAdapter} gets a
 * tab, either its icon with a badge (TAB_TYPE_ICON) or its title (TAB_TYPE_TEXT). A line under the
 * selected tab follows the pager as it scrolls; tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Any tabType other than TAB_TYPE_ICON builds text tabs, and only icon tabs have badges that
     * updateTabs refreshes.
     */
    public static final int TAB_TYPE_ICON = 0;
    public static final int TAB_TYPE_TEXT = 1;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private FragmentTabAdapter<?> adapter;
    private int tabType;
    private TabPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to at least the scroll view's width, so the
        // zero-width, weight-1 tabs share the whole row.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setOnPageChangeListener(TabPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Colours of the line under the selected tab, one per page in turn; 0 draws no line.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The array is stored by reference and must not be null, because onDraw reads its length.
        // An empty array makes onDraw skip the line.
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    /**
     * Builds one tab of the given type for each page of adapter, and follows pager from now on.
     */
    public void setViewPager(int tabType, ViewPager pager, FragmentTabAdapter<?> adapter) {
        this.tabType = tabType;
        this.viewPager = pager;
        this.adapter = adapter;
        // Clearing the old tabs first lets the row be rebuilt for a new adapter.
        tabStrip.removeAllViews();
        pager.addOnPageChangeListener(new PagerListener());
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // createIconTab and createTextTab read this.adapter, so the adapter must be assigned
            // above before this loop.
            View tab = tabType == TAB_TYPE_ICON ? createIconTab(i) : createTextTab(i);
            tab.setOnClickListener(new TabClickListener(i));
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Seeding the position makes the indicator sit under the current page before any scroll
        // event arrives.
        tabStrip.selectedPosition = pager.getCurrentItem();
        // updateTabs reads viewPager, so it can only run after the pager has been assigned.
        updateTabs();
    }

    public View getTabView(int position) {
        return tabStrip.getChildAt(position);
    }

    private View createTextTab(int position) {
        TextView title = new TextView(getContext());
        int padding = DisplayUtil.dpToPx(12, getContext());
        title.setPadding(padding, padding, padding, padding);
        title.setGravity(Gravity.CENTER);
        title.setAllCaps(true);
        title.setText(adapter.getPageTitle(position));
        return title;
    }

    private View createIconTab(int position) {
        FrameLayout tab = new FrameLayout(getContext());
        int padding = DisplayUtil.dpToPx(8, getContext());
        tab.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(getContext());
        int iconRes = adapter.getPageIcon(position);
        // An icon id of 0 is the adapter's default for a tab without an icon, so no image is set
        // for it.
        if (iconRes > 0) {
            icon.setImageResource(iconRes);
        }
        // The icon tab has no visible text, so the page title becomes its content description.
        icon.setContentDescription(adapter.getPageTitle(position));
        tab.addView(icon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView badge = new TextView(getContext());
        badge.setTextSize(10);
        badge.setTextColor(0xffffffff);
        badge.setBackgroundColor(getResources().getColor(R.color.brand_red));
        badge.setGravity(Gravity.CENTER);
        badge.setVisibility(GONE);
        // The badge must be the second child, because updateTabs finds it with getChildAt(1).
        tab.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        return tab;
    }

    /**
     * Marks the selected tab and shows the current badge counts.
     */
    void updateTabs() {
        // The selected tab is read from the pager itself, not from the strip's selectedPosition,
        // which changes during drags.
        int selected = viewPager.getCurrentItem();
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == selected);
            if (tabType == TAB_TYPE_ICON) {
                TextView badge = (TextView) ((FrameLayout) tab).getChildAt(1);
                int count = adapter.getBadgeCount(i);
                // The text is set even for a count of 0. Only the visibility hides the badge.
                badge.setText(String.valueOf(count));
                badge.setVisibility(count > 0 ? VISIBLE : GONE);
            }
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // The view scrolls to the tab's left edge plus the dragged fraction of its width. For
            // example, left 300, width 200 and offset 0.25 give a scroll x of 350.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
        }
    }

    private final class TabClickListener implements OnClickListener {
        private final int position;

        TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The listener hears the tap before the page changes. Tapping the tab of the page
            // already shown still reaches it, although setCurrentItem then selects nothing new.
            if (pageChangeListener != null) {
                pageChangeListener.onTabClicked(position);
            }
            viewPager.setCurrentItem(position);
        }
    }

    private final class PagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The position is the page on the left of the drag, and positionOffset runs from 0 to
            // 1 toward position + 1.
            tabStrip.selectedPosition = position;
            tabStrip.selectionOffset = positionOffset;
            tabStrip.invalidate();
            scrollToTab(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The selected state and badges are refreshed once a page is settled on, not on every
            // scroll frame.
            updateTabs();
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row that holds the tabs and draws the line under the selected one.
     */
    static final class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        int[] indicatorColors;
        int selectedPosition;
        float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout without a background skips onDraw unless will-not-draw is turned off,
            // and then no indicator would appear.
            setWillNotDraw(false);
            indicatorHeight = DisplayUtil.dpToPx(3, context);
            indicatorColors = new int[] {context.getResources().getColor(R.color.brand_red)};
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selectedPosition);
            // A position with no tab (for example, before any tabs are added) or an empty colour
            // array draws nothing.
            if (tab == null || indicatorColors.length == 0) {
                return;
            }
            int left = tab.getLeft();
            int right = tab.getRight();
            View next = getChildAt(selectedPosition + 1);
            // During a drag, both edges move toward the next tab by the offset. For example, a tab
            // at 0–100, the next at 100–250 and an offset of 0.4 give a line from 40 to 160.
            if (selectionOffset > 0f && next != null) {
                left = (int) (left + selectionOffset * (next.getLeft() - left));
                right = (int) (right + selectionOffset * (next.getRight() - right));
            }
            // The colours cycle through the pages. With 3 colours, page 4 uses colours[1].
            indicatorPaint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
            // The indicator is a band indicatorHeight tall along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
