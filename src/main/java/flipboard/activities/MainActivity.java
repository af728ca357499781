/*
 * Runs the main tabbed screen: a ViewPager fed by MainTabPagerAdapter and driven by a
 * SlidingTabLayout whose page listener is MainActivity$1. onCreate handles widget launches and
 * sends first launches to the welcome flow before any layout exists. Only after that does it seed
 * one-time unread-indicator preferences, build the pager and possibly schedule the contributor
 * education screen. Later entry points (onNewIntent, onResume, onResumeFragments) read getIntent()
 * to pick a start tab and pass extras to SectionFragment. Tab fragments are reached by fixed
 * index: 0 is home and 2 is the discovery/search tab, matching the names in getScreenName.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.discovery.DiscoveryFragment;
import flipboard.gui.notifications.NotificationsFragment;
import flipboard.gui.personal.MainTabPagerAdapter;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.FeedItem;
import flipboard.model.UserStatistics;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.ResetNonCoverSectionCallback;
import flipboard.toolbox.rx.LifecycleBinder;
import flipboard.usage.ItemUsage;
import flipboard.util.MeteringHelper;
import flipboard.util.NavigationHelper;
import flipboard.widget.FlipboardWidgetManager;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends FlipboardActivity {
    /**
     * Set by MainActivity$1 once the home and search tab hints are registered, so that happens at
     * most once per activity instance.
     */
    boolean hintsShown;
    @Bind(R.id.main_activity_pager) ViewPager pager;
    /**
     * Shared with MainActivity$1, which like the handlers here reaches tab fragments through it by
     * index.
     */
    MainTabPagerAdapter pagerAdapter;
    @Bind(R.id.main_activity_sliding_tabs) SlidingTabLayout slidingTabLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Starts at 1 so that when "pref_key_always_show_education_screen" is true the eligibility
        // checks below are skipped and the screen is always scheduled.
        int showEducation = 1;
        super.onCreate(savedInstanceState);

        // launched from the home screen widget
        Intent intent = getIntent();
        String launchFrom = intent.getStringExtra("launch_from");
        if (launchFrom != null && launchFrom.equals("widget")) {
            // Runs before the first-launch check, so a widget launch intent is handled even when
            // the activity then redirects and finishes.
            FlipboardWidgetManager.trackWidgetTap(intent, null, null, null);
        }

        FlipboardManager fm = FlipboardManager.instance;
        // On a first launch the activity only starts the welcome intent and finishes. Returning
        // before setContentView leaves pager and slidingTabLayout unbound, so none of the code
        // below may run in that case.
        if (fm.isFirstLaunch()) {
            Intent iwelcome = NavigationHelper.firstLaunchIntent(this);
            iwelcome.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(iwelcome);
            finish();
            return;
        }

        // The contains check means the "_once" flag is written only while the key is absent; once
        // it exists, later launches leave its stored value alone.
        if (manager.currentUser.isFlipboardAccountMissing() && NotificationsFragment.showEmailSubscription && !fm.preferences.contains("pref_key_show_notifications_unread_indicator_once")) {
            fm.preferences.edit().putBoolean("pref_key_show_notifications_unread_indicator_once", true).apply();
        }

        if (fm.shouldShowTopicPicker() && !fm.preferences.contains("pref_key_show_discovery_unread_indicator_once")) {
            fm.preferences.edit().putBoolean("pref_key_show_discovery_unread_indicator_once", true).apply();
        }

        // Unlike the two blocks above, this writes the notifications flag without checking for the
        // key, so it is set to true on every creation while the banner applies.
        if (GiftPickerFragment.shouldShowBanner()) {
            fm.preferences.edit().putBoolean("pref_key_show_notifications_unread_indicator_once", true).apply();
        }


        // Reached only after the first-launch return, so a redirected launch never sets it.
        canShowInterstitials = true;

        setContentView(R.layout.main_activity_layout);
        // Fills pager and slidingTabLayout through MainActivity$$ViewBinder; it must follow
        // setContentView because the views are looked up in the inflated layout.
        ButterKnife.bind(this);

        pagerAdapter = new MainTabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // A limit of 5 keeps up to five pages on each side alive, so with the five tabs named in
        // getScreenName no tab fragment is torn down when it scrolls off screen.
        pager.setOffscreenPageLimit(5);
        slidingTabLayout.setOnPageChangeListener(new MainActivity$1(this));
        slidingTabLayout.setViewPager(0, pager, pagerAdapter);

        // A null callback means the fetched state is not awaited or handled here.
        fm.currentUser.addListener(null);

        // fetch the metadata of the sections only once
        if (fm.preferences.getBoolean("need_to_fetch_meta_data_for_sections", true)) {
            // The flag is stored as false before the request is made, so the metadata is requested
            // at most once, whether or not that request succeeds.
            fm.preferences.edit().putBoolean("need_to_fetch_meta_data_for_sections", false).apply();
            fm.requestSectionMetadata(FlipboardManager.instance.currentUser.sections);
        }

        // Schedule the Contributor education screen if it is time.
        if (!fm.preferences.getBoolean("pref_key_always_show_education_screen", false)) {
            // Trace: with the preference false, showEducation becomes 1 only for a non-China build
            // on a phone, for a signed-in user who has not seen the screen, whose statistics exist
            // with both counts ≤ 0, and whose launch count is above 1. Example: second launch,
            // contributed_magazine_count 0, magazine_contributor_count 0 gives 1. A null userState
            // leaves statistics null and gives 0.
            showEducation = 0;
            if (!FlipboardManager.isChinaBuild) {
                boolean hasSeenEducation = fm.preferences.getBoolean("has_seen_contributor_education", false);
                if (FlipboardApplication.instance.isPhone() && !FlipboardManager.instance.currentUser.isFlipboardAccountMissing() && !hasSeenEducation) {
                    UserStatistics userStatistics = null;
                    User user = FlipboardManager.instance.currentUser;
                    if (user.userState != null) {
                        userStatistics = user.userState.statistics;
                    }
                    boolean isPhoneWithSmallContributionActivity = userStatistics != null && userStatistics.contributed_magazine_count <= 0 && userStatistics.magazine_contributor_count <= 0;
                    if (isPhoneWithSmallContributionActivity && FlipboardApplication.getLaunchCount() > 1) {
                        showEducation = 1;
                    }
                }
            }
        }
        if (showEducation != 0) {
            // The chain passes through LifecycleBinder.bindActivity(this) and an AndroidSchedulers
            // scheduler before ContributorEducationAction (the contributor education sheet) handles it.
            Observable.timer(1, TimeUnit.SECONDS).compose(LifecycleBinder.bindActivity(this)).observeOn(AndroidSchedulers.mainThread()).doOnNext(new flipboard.util.ContributorEducationAction(this)).subscribe();
        }
    }

    @Override public void onBackPressed() {
        // Back from any other tab animates to tab 0; only back pressed on tab 0 leaves the
        // activity.
        if (pager.getCurrentItem() != 0) {
            // go back to the home tab before leaving
            pager.setCurrentItem(0, true);
            return;
        }

        super.onBackPressed();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because onResume and onResumeFragments read getIntent(); without it
        // they would keep seeing the intent that first started the activity.
        setIntent(intent);
        selectStartTab(intent);
        SectionFragment.showContributorHint(this, intent);

        if (intent.hasExtra("key_search_text")) {
            // Tab index 2 is cast to DiscoveryFragment. The extra is removed after use so a later
            // read of this intent does not open search again.
            String searchText = intent.getStringExtra("key_search_text");
            ((DiscoveryFragment) pagerAdapter.getFragment(2)).openSearch(searchText);
            intent.removeExtra("key_search_text");
        }
    }

    /**
     * Moves to "key_start_tab" without animation when the extra is present and not -1, then always
     * removes it. A repeat call with the same intent, as onResume makes, therefore does nothing;
     * the null check covers a pager that is not bound yet.
     */
    private void selectStartTab(Intent intent) {
        if (intent.hasExtra("key_start_tab")) {
            int tabIndex = intent.getIntExtra("key_start_tab", -1);
            if (pager != null && tabIndex != -1) {
                pager.setCurrentItem(tabIndex, false);
            }
        }

        intent.removeExtra("key_start_tab");
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // we unregister any existing hint views
        HintManager.instance.unregisterView("homeTabHint");
        // These names match the two views registered in MainActivity$1.onPageScrolled.
        HintManager.instance.unregisterView("searchTabHint");
    }

    @Override protected void onResume() {
        super.onResume();
        User user = manager.currentUser;
        user.addListener(null);
        // The user's sections go through ResetNonCoverSectionCallback in a chain that uses a Schedulers scheduler;
        // nothing here uses the result.
        Observable.from(user.sections)
                .subscribeOn(Schedulers.io())
                .doOnNext(new ResetNonCoverSectionCallback(user))
                .subscribe();
        manager.onActivityResumed(this);
        selectStartTab(getIntent());
    }

    @Override public final boolean onSwipeDismiss() {
        return false;
    }

    /**
     * Click handler for bricks.
     */
    public void onBrickClicked(View v) {
        // The clicked view's tag must hold the brick's ContentDrawerListItem.
        Section clickedBrickSection = Section.fromListItem((ContentDrawerListItem) v.getTag());

        // The topic picker needs an exact id match, while any id starting with
        // "synthetic/fullContentGuide" opens the content drawer; every other brick opens its
        // section.
        if (clickedBrickSection.tocSection.remoteid.equals("synthetic/topicPicker")) {
            // this is the topic picker brick, open the search screen
            NavigationHelper.openGenericScreen(this, "search");
        } else if (clickedBrickSection.tocSection.remoteid.startsWith("synthetic/fullContentGuide")) {
            // this is the full content guide brick, launch content drawer
            Intent i = new Intent(this, ContentDrawerPhoneActivity.class);
            i.putExtra("opened_from_discovery", true);
            startActivity(i);
        } else {
            NavigationHelper.openSection(this, clickedBrickSection, "simple_content_guide");
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The current tab's fragment gets the first chance, and the activity's default handling
        // runs only if the fragment returns false; every tab fragment is cast to BaseFragment.
        return ((BaseFragment) pagerAdapter.getFragment(pager.getCurrentItem())).onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override public final Section getCurrentSection() {
        // Always the user's curator section, whichever tab is showing.
        return FlipboardManager.instance.currentUser.getCuratorSection();
    }

    @Override protected final String getDebugContext() {
        return FlipboardManager.instance.currentUser.getCuratorSection().tocSection.remoteid;
    }

    @Override public final List<FeedItem> getCurrentItems() {
        // Feed items come from the visible tab only when it is a SectionFragment; any other tab
        // falls back to the superclass result.
        BaseFragment fragment = pagerAdapter.getFragment(pager.getCurrentItem());
        if (fragment instanceof SectionFragment) {
            SectionFragment sectionFragment = (SectionFragment) fragment;
            return sectionFragment.getFeedItems();
        }
        return super.getCurrentItems();
    }

    public void onPageboxClick(View v) {
        // Ignored while tilted or for a null view; always forwarded to the home fragment at index
        // 0, not to the current tab.
        if (!FlipboardManager.instance.isTilted() && v != null) {
            ((SectionFragment) pagerAdapter.getFragment(0)).onPageboxClick(v);
        }
    }

    public void onPriceTagButtonClicked(View v) {
        // The button's tag carries its FeedItem; with no tag the click does nothing, not even the
        // usage record.
        FeedItem item = (FeedItem) v.getTag();
        if (item == null) {
            return;
        }
        ItemUsage.recordItemView(item);
        MeteringHelper.AccessType accessType = MeteringHelper.checkAccess(this, item);
        // Example: an item with a sourceMagazineURL and an access type other than NONE opens
        // DetailActivity; a missing URL or NONE access opens DetailActivityStayOnRotation.
        boolean avoidFullScreen = item.sourceMagazineURL == null || accessType == MeteringHelper.AccessType.NONE;
        String sectionId = item.getIdString();

        Intent intent = new Intent(this, (avoidFullScreen) ? DetailActivityStayOnRotation.class : DetailActivity.class);
        intent.putExtra("sid", "auth/flipboard/coverstories");
        intent.putExtra("extra_current_item", sectionId);
        // Request code 101 returns through onActivityResult, which passes it on only while the
        // home tab is current.
        startActivityForResult(intent, 101);
    }

    public void onBackToTopClicked(View v) {
        BaseFragment sectionFragment = pagerAdapter.getFragment(0);
        if (sectionFragment instanceof SectionFragment) {
            ((SectionFragment) sectionFragment).onBackToTopClicked();
        }
    }

    @Override protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs on every fragment resume: the new-magazine hint, then the contributor hint.
        SectionFragment.showNewMagazineHint(this, getIntent());
        SectionFragment.showContributorHint(this, getIntent());
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int currentPage = pager.getCurrentItem();
        if (currentPage == 0) { // home pager
            BaseFragment fragment = pagerAdapter.getFragment(currentPage);
            if (fragment != null) {
                // Only the low 16 bits of the request code are kept, e.g. 0x10065 becomes 0x65
                // (101). Results that arrive while another tab is current are dropped.
                fragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
            }
        }
    }

    @Override public boolean onSearchRequested() {
        // Always opens the app's own search with no preset text and reports the request as
        // handled.
        NavigationHelper.openSearch(this, null);
        return true;
    }

    @Override public final String getScreenName() {
        // A null pager, or any index outside 0–4, yields "tab_unnamed".
        if (pager != null) {
            switch (pager.getCurrentItem()) {
                case 0:
                    return "tab_home";
                case 1:
                    return "tab_toc";
                case 2:
                    return "tab_search";
                case 3:
                    return "tab_notifications";
                case 4:
                    return "tab_profile";
            }
        }
        return "tab_unnamed";
    }

}
