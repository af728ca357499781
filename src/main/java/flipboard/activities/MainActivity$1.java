/*
 * Listens to MainActivity's tab strip. It reads the activity's package-private fields directly.
 * Tapping the home tab scrolls home back to the top, and settling on the home page logs a hint
 * action and registers the tab hints once. Each page selection records the screen name as a crash
 * breadcrumb and as the Bugsnag context.
 */
package flipboard.activities;

import com.bugsnag.android.Bugsnag;

import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment2;
import flipboard.gui.tabs.TabPageChangeListener;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;

final class MainActivity$1 extends TabPageChangeListener {
    final MainActivity activity;

    MainActivity$1(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabClicked(int position) {
        super.onPageSelected(position);
        // Only tab 0 scrolls to top; any home fragment that is not a SectionFragment is cast to
        // SectionFragment2.
        if (position == 0) {
            // scroll the home section back to the top
            BaseVisibleFragment section = this.activity.pagerAdapter.getFragment(0);
            if (section instanceof SectionFragment) {
                ((SectionFragment) section).onBackToTopClicked();
            } else {
                ((SectionFragment2) section).onBackToTopClicked();
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int position) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An offset of 0.0 at position 0 means the pager has settled exactly on the home page, not
        // passing through it mid-scroll.
        if (positionOffset == 0.0f && position == 0) {
            // User is at the home tab, log it for the hint
            HintManager.instance.logLocalAction("homeFeedTabShown");
            // hintsShown limits registration to the first time; both tab views are registered
            // before showTabHints is called.
            if (!this.activity.hintsShown) {
                // show hints for the home and search tab the first time
                HintManager.instance.registerView(this.activity.slidingTabLayout.getTabView(0), "homeTabHint");
                HintManager.instance.registerView(this.activity.slidingTabLayout.getTabView(2), "searchTabHint");
                this.activity.hintsShown = true;
                HintManager.instance.showTabHints();
            }
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // getScreenName reads the pager's current item rather than the position argument.
        String screenName = this.activity.getScreenName();
        FlipboardManager.instance.crashInfo.breadcrumbs.add(screenName);
        Bugsnag.getClient().setContext(screenName);
    }
}
