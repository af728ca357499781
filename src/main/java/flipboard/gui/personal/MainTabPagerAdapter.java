/*
 * Supplies the five tabs of the main screen: for each position from 0 to 4 it builds the fragment,
 * the title, the icon and an unread badge count. The switch statements in getItem, getPageTitle,
 * getPageIcon and getBadgeCount must agree on the position order: cover stories, following,
 * search, notifications, profile. getCount fixes the total at five. Every value comes from global
 * singletons and resources, so the adapter keeps no state of its own.
 */
package flipboard.gui.personal;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import flipboard.activities.BaseVisibleFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.discovery.DiscoveryFragment;
import flipboard.gui.notifications.NotificationsFragment;
import flipboard.gui.section.ProfileFragmentScrolling;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment2;
import flipboard.gui.tabs.FragmentTabAdapter;
import flipboard.gui.toc.TocSubTabsFragment;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

public final class MainTabPagerAdapter extends FragmentTabAdapter<BaseVisibleFragment> {

    /**
     * Get the fragment for that page.  Create, configure, and return the fragment
     * associated with position {@code position}.
     */
    @Override
    public final Fragment getItem(int position) {
        BaseVisibleFragment fragment;
        switch (position) {
            case 0:
                // Position 0 shows the current user's cover stories section. A preference chooses
                // between SectionFragment2 and SectionFragment, and both are opened with the
                // source "startup".
                Section section = FlipboardManager.instance.currentUser.coverStories;
                if (FlipboardManager.instance.preferences.getBoolean("use_new_section_view", false)) {
                    SectionFragment2.Companion factory = SectionFragment2.Companion;
                    fragment = factory.newInstance(section.tocSection.remoteid, "startup");
                } else {
                    // SectionFragment starts on page 1 when the section already has a paging key;
                    // otherwise -1 is passed. For example, a null pagingKey gives -1.
                    int initialPage = section.pagingKey != null ? 1 : -1;
                    fragment = SectionFragment.newInstance(section.tocSection.remoteid, false, false, initialPage, "startup");
                }
                break;
            case 1:
                fragment = new TocSubTabsFragment();
                break;
            case 2:
                fragment = new DiscoveryFragment();
                break;
            case 3:
                fragment = new NotificationsFragment();
                break;
            case 4:
                fragment = ProfileFragmentScrolling.newInstance();
                break;
            default:
                // Any position outside 0 to 4 throws, because getCount reports exactly five pages.
                throw new IllegalStateException("Trying to create fragment for invalid position: " + position);
        }
        return fragment;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Positions outside 0 to 4 return a null title. "Following" and "Search" are fixed
        // literals, while the other titles come from string resources.
        String title = null;
        switch (position) {
            case 0:
                title = FlipboardApplication.instance.getResources().getString(R.string.cover_stories_section_name);
                break;
            case 1:
                title = "Following";
                break;
            case 2:
                title = "Search";
                break;
            case 3:
                title = FlipboardApplication.instance.getResources().getString(R.string.content_guide_notifications_section_display_name);
                break;
            case 4:
                title = FlipboardApplication.instance.getResources().getString(R.string.profile);
                break;
        }
        return title;
    }

    public MainTabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public final int getCount() {
        return 5;
    }

    /**
     * Return the icon drawable for the tab at the given position.
     */
    @Override
    public final int getPageIcon(int position) {
        // Callers get -1 for any position outside 0 to 4.
        int iconPosition=-1;
        switch (position) {
            case 0:
                iconPosition = R.drawable.tabbar_home;
                break;
            case 1:
                iconPosition = R.drawable.tabbar_following;
                break;
            case 2:
                iconPosition = R.drawable.tabbar_search;
                break;
            case 3:
                iconPosition = R.drawable.tabbar_notifications;
                break;
            case 4:
                iconPosition = R.drawable.tabbar_profile;
                break;
        }
        return iconPosition;
    }

    @Override
    public final int getBadgeCount(int position) {
        // Only the search tab (2) and the notifications tab (3) can show a badge; every other
        // position reports 0.
        int val = 0;
        switch (position) {
            case 2:
                // The search tab shows a single-count badge while this preference flag is true.
                if (FlipboardManager.instance.preferences.getBoolean("pref_key_show_discovery_unread_indicator_once", false)) {
                    val = 1;
                }
                break;
            case 3:
                // The notifications tab shows whatever unread value User reports.
                val = User.getUnreadIndicatorValue();
                break;
        }
        return val;
    }
}
