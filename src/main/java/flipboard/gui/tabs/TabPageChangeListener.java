package flipboard.gui.tabs;

import android.support.v4.view.ViewPager;

/**
 * Page listener of a {@link SlidingTabLayout}: the pager's page events, and a tap on a tab (also
 * on the tab of the page already shown).
 */
public abstract class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    public void onTabClicked(int position) {
    }
}
