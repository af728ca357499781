/*
 * Shows the sub-sections of one of the current user's sections as a list inside a view flipper,
 * with a prompt view for the named service above it. onCreate reads the service name and section
 * id from the intent extras and sets up the list page and its adapter. It then subscribes to the
 * section's sidebar, turning each group hinted as "sidebar" into an optional header row plus one
 * row per titled feed item. onResume compares the stored subscription level with the account's
 * current one and, when it differs, clears the adapter and reloads through fetchSections. The
 * flipper's first child is the root page; back presses pop deeper pages before leaving.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import flipboard.app.R;
import flipboard.gui.ServicePromptView;
import flipboard.gui.TextHost;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.model.SidebarGroup;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionListCallback;
import flipboard.service.User;

import java.util.ArrayList;
import java.util.List;

public class SubsectionActivity extends FlipboardActivity {
    /**
     * These are the intent extra keys; without a service name, onCreate finishes at once.
     */
    public static String serviceNameExtra = "service_name";

    public static String sectionIdExtra = "section_id";

    ViewFlipper viewFlipper;
    SubsectionAdapter sectionAdapter;
    ServicePromptView servicePromptView;

    /**
     * sectionId is overwritten from the extras. serviceName stays null only when the activity
     * finishes immediately.
     */
    String sectionId = "";
    String serviceName = null;
    /**
     * Holds the account's subscription level for this service, recorded in onCreate and after
     * every onResume; a change between resumes triggers a reload. It is null while the user has no
     * account for the service.
     */
    private String subscriptionLevel = null;

    private User user;
    ConfigService configService;
    private rx.Subscription sidebarSubscription;

    /**
     * Returns true only when some group has at least one item and a render hint whose type is
     * "sidebar". A null list, empty item lists, missing hint lists, and null hints or hint types
     * are skipped. For example, a group with two items and hints [null, "sidebar"] gives true,
     * while a "sidebar" group with no items does not count.
     */
    public static boolean hasSidebarItems(List<SidebarGroup> groups) {
        if (groups != null) {
            for (SidebarGroup group : groups) {
                if (group.items != null && !group.items.isEmpty() && group.renderHints != null) {
                    for (SidebarGroup.RenderHints hints : group.renderHints) {
                        if (hints != null && hints.type != null && hints.type.equals("sidebar")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            serviceName = extras.getString(serviceNameExtra);
        }
        // Without a service name there is nothing to show, so the activity closes and the return
        // stops the remaining setup.
        if (serviceName == null) {
            finish();
            return;
        }

        // extras cannot be null here, because serviceName only became non-null by being read from
        // it.
        sectionId = extras.getString(sectionIdExtra);
        View contentView = View.inflate(this, R.layout.choose_account_item, null);
        setContentView(contentView);

        servicePromptView = (ServicePromptView) findViewById(R.id.service_prompt);
        servicePromptView.showService(serviceName, true);

        // Records the level now so onResume has a baseline to compare with; with no account it
        // stays null.
        Account account = FlipboardManager.instance.currentUser.getAccountByService(serviceName);
        if (account != null) {
            subscriptionLevel = account.userService.subscriptionLevel;
        }

        viewFlipper = (ViewFlipper) findViewById(R.id.choose_account_view_flipper);
        View view = View.inflate(this, R.layout.choose_account_item_list, null);

        // The adapter is also the row click listener. The empty container is shown while the
        // adapter has no items.
        sectionAdapter = new SubsectionAdapter(this, new ArrayList<ContentDrawerListItem>(20));
        ListView contentList = (ListView) view.findViewById(R.id.list_view);
        contentList.setAdapter(sectionAdapter);
        contentList.setEmptyView(view.findViewById(R.id.empty_container));
        contentList.setOnItemClickListener(sectionAdapter);

        // The list page becomes the flipper's first child, which onBackPressed treats as the root.
        viewFlipper.addView(view);
        user = FlipboardManager.instance.currentUser;
        // If the user has no section with this id, there is no sidebar to observe, so the activity
        // closes.
        Section section = user.findSection(sectionId);
        if (section == null) {
            finish();
            return;
        }

        configService = FlipboardManager.instance.getConfigService(String.valueOf(serviceName));
        // The first callback maps the emitted sidebar groups to drawer items, and the second hands
        // them to the adapter. The adapter is only appended to, so every emission adds rows after
        // those already listed.
        sidebarSubscription = section.observeSidebar().observeOn(rx.schedulers.Schedulers.computation()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                List<SidebarGroup> sidebarGroups = (List<SidebarGroup>) o;
                List<ContentDrawerListItem> sidebarItems = new ArrayList<ContentDrawerListItem>(20);
                for (SidebarGroup group : sidebarGroups) {
                    if (group.renderHints == null) {
                        continue;
                    }
                    for (SidebarGroup.RenderHints hints : group.renderHints) {
                        // A group contributes only with a "sidebar" hint and at least one item,
                        // and it is added once per matching hint, so two "sidebar" hints list its
                        // rows twice. A non-empty title becomes a header row above the items.
                        if (hints != null && hints.type != null && hints.type.equals("sidebar") && !group.getItems().isEmpty()) {
                            if (group.title != null && group.title.length() > 0) {
                                sidebarItems.add(new ContentDrawerListItemHeader(group.title, null));
                            }
                            for (FeedItem feedItem : group.getItems()) {
                                // Items without a title are skipped.
                                if (feedItem.title != null) {
                                    sidebarItems.add(new SectionListItem(feedItem));
                                }
                            }
                        }
                    }
                }
                return sidebarItems;
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                List<ContentDrawerListItem> contentDrawerListItems = (List<ContentDrawerListItem>) o;
                // The rows are appended and the list is told to redraw in the same callback.
                sectionAdapter.addItems(contentDrawerListItems);
                sectionAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Whether this screen has anything to list for a section: a group with a "sidebar" hint and
     * at least one item, as onCreate lists them.
     */
    public static boolean shouldShowMore(List<SidebarGroup> sidebarGroups) {
        if (sidebarGroups != null) {
            for (SidebarGroup group : sidebarGroups) {
                if (group.renderHints == null) {
                    continue;
                }
                for (SidebarGroup.RenderHints hints : group.renderHints) {
                    if (hints != null && hints.type != null && hints.type.equals("sidebar") && !group.getItems().isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Loads a page of sections for this service through the flap client and appends it to the
     * given adapter; onResume passes a null pageKey. An empty or null result shows the "no items"
     * text in emptyContainer and hides its spinner. Otherwise the result's page key becomes the
     * adapter's next page key. A failure shows a toast and closes the activity with a fade.
     */
    void fetchSections(final SubsectionAdapter adapter, String pageKey, final View emptyContainer) {
        FlipboardManager.instance.getFlap().loadSectionList(user, configService, pageKey, new SectionListCallback() {
            @Override
            public void notifySuccess(final SectionListResult result) {
                // The result is handled on the main thread because it touches views and the
                // adapter.
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        List<ContentDrawerListItem> items = result.getItems();
                        if (items == null || items.isEmpty()) {
                            ((TextHost) emptyContainer.findViewById(R.id.empty_text)).setText(getString(R.string.no_items));
                            emptyContainer.findViewById(R.id.empty_spinner).setVisibility(View.GONE);
                            return;
                        }
                        String key = result.pageKey;
                        if (configService.id.equals("flipboard")) {
                            FlipboardManager.instance.currentUser.getAccountByService("flipboard");
                        }
                        postItems(items, key);
                    }
                });
            }
            
            @Override
            public void notifyFailure(String errorMessage) {
                manager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        getToast().showWithIcon(R.drawable.progress_fail, getString(R.string.please_try_again_later));
                        finish();
                        overridePendingTransition(0, R.anim.fade_out);
                    }
                });
            }

            // This posts again to the main thread and sets nextPageKey before appending, so the
            // key and the rows arrive together in one notify.
            final void postItems(final List<ContentDrawerListItem> contentDrawerListItems, final String key) {
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.nextPageKey = key;
                        adapter.addItems(contentDrawerListItems);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the account no longer exists, the old level is kept, so losing the account by itself
        // never triggers a reload.
        Account account = FlipboardManager.instance.currentUser.getAccountByService(serviceName);
        String currentSubscriptionLevel = subscriptionLevel;
        if (account != null) {
            currentSubscriptionLevel = account.userService.subscriptionLevel;
        }
        // This is a null-safe change test: null to "x" and "a" to "b" count as changes, while null
        // to null and equal strings do not.
        if (subscriptionLevel == null ? currentSubscriptionLevel != null
                : !subscriptionLevel.equals(currentSubscriptionLevel)) {
            servicePromptView.showService(serviceName, true);
            SubsectionAdapter.checkUiThread();
            // The adapter's list is emptied directly rather than through addItems; the fetched
            // page then refills it.
            sectionAdapter.items.clear();
            sectionAdapter.notifyDataSetChanged();
            // The list page, the flipper's first child, supplies the empty container passed to
            // fetchSections.
            View view = viewFlipper.getChildAt(0);
            fetchSections(sectionAdapter, null, view.findViewById(R.id.empty_container));
        }
        // Stores the level just read so the next resume compares against it.
        subscriptionLevel = currentSubscriptionLevel;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sidebarSubscription != null) {
            sidebarSubscription.unsubscribe();
        }
    }

    @Override
    public void onBackPressed() {
        // A page beyond the first child is animated back and then removed from the flipper, so its
        // views are dropped. At the root, the default back behavior runs.
        if (viewFlipper.getCurrentView() != viewFlipper.getChildAt(0)) {
            View currentView = viewFlipper.getCurrentView();
            viewFlipper.setInAnimation(this, R.anim.slide_in_from_start);
            viewFlipper.setOutAnimation(this, R.anim.slide_out_to_end);
            viewFlipper.showPrevious();
            viewFlipper.removeView(currentView);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * This click handler for the area outside the content closes with a fade-out and no enter
     * animation.
     */
    public void clickedOutside(View v) {
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected final void onBackPressedDone() {
        // The same fade is applied when a back press finishes the activity.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public final String getScreenName() {
        return "subsection";
    }
}
