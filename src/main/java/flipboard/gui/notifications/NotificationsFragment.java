/*
 * Shows the signed-in user's notifications from their curator section, or a sign-up prompt when
 * the user has no Flipboard account. While a load runs, the fragment observes the section. When an
 * update ends, buildItems splits the items into a shared-with-you group and a content group and
 * passes the merged rows to the adapter on the main thread. The initial view and pull-to-refresh
 * both load through refreshSection. The content sits inside containerLayout so
 * AccountCreatedListener can replace it.
 */
package flipboard.gui.notifications;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.BaseVisibleFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.GiftPickerFragment;
import flipboard.activities.LoginActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.EmailSubscriptionView;
import flipboard.gui.FLTextView;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.NavigationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotificationsFragment extends BaseVisibleFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, Observer {

    /**
     * The generated binder fills these from ButterKnife.bind in createContentView; they are not
     * bound on the signed-out paths.
     */
    @Bind(R.id.empty_state_text) FLTextView emptyStateText;
    @Bind(R.id.notifications_list) ListView listView;
    @Bind(R.id.swipe_container) SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.notification_banner_layout) View notificationBannerLayout;
    @Bind(R.id.notification_banner_close) View notificationBannerCloseIcon;
    /**
     * Created only when the user has a curator section; buildItems and onItemClick both use it.
     */
    NotificationsAdapter notificationsAdapter;
    /**
     * A stable parent is returned to the system, so the inner content view can be swapped without
     * recreating the fragment.
     */
    FrameLayout containerLayout;

    /**
     * True while this fragment is registered on section, so onDestroy knows whether to unregister.
     */
    private boolean observingSection = false;
    private Section section;
    private AccountCreatedListener accountListener = new AccountCreatedListener(this);
    /**
     * Computed once when the class loads. The email sign-up view replaces the login prompt only
     * outside the China build and only when the default locale language is English.
     */
    public static boolean showEmailSubscription = !FlipboardManager.isChinaBuild && Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());

    @Override
    public final void onNotify(Object sender, Object message, Object arg) {
        Section updatedSection = (Section) sender;
        Section.Message updateMessage = (Section.Message) message;
        // An update counts as finished on a normal end, an error or a relogin request. The
        // observer is dropped at that point only for sections built from an item; the curator
        // section stays observed.
        boolean updateFinished = updateMessage == Section.Message.END_UPDATE || updateMessage == Section.Message.EXCEPTION || updateMessage == Section.Message.RELOGIN;
        if (updateFinished && updatedSection.isFromItem()) {
            updatedSection.removeObserver(this);
            observingSection = false;
        }
        // Only a normal end rebuilds the list: loaded items are marked read first, then the rows
        // are rebuilt and any pull-to-refresh spinner is stopped on the main thread.
        if (updateMessage == Section.Message.END_UPDATE) {
            List<FeedItem> items = updatedSection.getItems();
            if (items != null && !items.isEmpty()) {
                FlipboardManager.markItemsRead(updatedSection, items);
            }
            buildItems(updatedSection);
            if (swipeRefreshLayout.isRefreshing() && swipeRefreshLayout.isRefreshing()) {
                Runnable r = new Runnable() {
                    @Override
                    public final void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                };
                FlipboardManager.instance.runOnMainThread(r);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This FrameLayout stays the fragment's view for its whole lifetime;
        // AccountCreatedListener later replaces only its child.
        containerLayout = new FrameLayout(getActivity());
        containerLayout.addView(createContentView(inflater, containerLayout));
        return containerLayout;
    }

    /**
     * Picks content for the current account state: the notifications list for a full account, the
     * email sign-up view or the login prompt for a user still missing a Flipboard account, and
     * null when there is no user.
     */
    final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = null;
        User currentUser = FlipboardManager.instance.currentUser;
        if (currentUser != null) {
            if (!currentUser.isFlipboardAccountMissing()) {
                rootView = inflater.inflate(R.layout.notifications_fragment_layout, container, false);
                // Binding must come before the @Bind fields are used below, because they stay null
                // until the generated binder fills them.
                ButterKnife.bind(this, rootView);
                swipeRefreshLayout.setEnabled(true);

                swipeRefreshLayout.setOnRefreshListener(this);
                swipeRefreshLayout.setColorSchemeResources(R.color.brand_red);
                section = currentUser.getCuratorSection();
                if (section != null) {
                    notificationsAdapter = new NotificationsAdapter((FlipboardActivity) getActivity());
                    // Starts a fresh load with this fragment already observing, then fills the
                    // adapter at once from whatever items the section already holds, so stored
                    // notifications appear before the load completes.
                    refreshSection();
                    buildItems(section);
                    listView.setAdapter(notificationsAdapter);
                    listView.setOnItemClickListener(this);
                    if (GiftPickerFragment.shouldShowBanner()) {
                        final FlipboardManager flipboardManager = FlipboardManager.instance;
                        notificationBannerLayout.setVisibility(View.VISIBLE);
                        notificationBannerLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NavigationHelper.openGenericScreenNewTask(getContext(), "notification_list");
                            }
                        });
                        notificationBannerCloseIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closing the banner records the choice in preferences and hides
                                // the banner in this view.
                                flipboardManager.preferences.edit().putBoolean("pref_user_closed_gift_banner", true).apply();
                                notificationBannerLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            } else {
                if (showEmailSubscription) {
                    final String emailTitle = FlipboardApplication.instance.getString(R.string.email_subscription_title_ten_for_today);
                    final String emailMessage = FlipboardApplication.instance.getString(R.string.email_subscription_body_ten_for_today);

                    rootView = EmailSubscriptionView.create((FlipboardActivity) getActivity(), emailTitle, emailMessage, "notification_list");
                } else {
                    rootView = inflater.inflate(R.layout.profile_anonymous_user, container, false);
                    FLTextView description = (FLTextView) rootView.findViewById(R.id.account_description);
                    description.setText(FlipboardApplication.instance.getString(R.string.notifications_empty_state_message));
                    // Inject the click handlers
                    ButterKnife.bind(new AccountLoginViewClickHandler(this), rootView);
                }
            }
        }
        return rootView;
    }

    /**
     * Rebuilds every row from the section's current items and posts the adapter update to the main
     * thread. For example, with peer sharing enabled, two sharedwith items, three other items, a
     * section not built from an item and a usable network, the shared group has a header, two rows
     * and the entry row (4). The content group has a header, three rows and the load-more row (5),
     * giving nine rows in all.
     */
    private void buildItems(Section section) {
        final Resources res = FlipboardApplication.instance.getResources();
        final List<FeedItem> items = section.items;
        List<NotificationListItem> sharedWithYou = new ArrayList<>();
        List<NotificationListItem> content = new ArrayList<>();
        // With peer sharing disabled, neither group gets a header, and the shared group is still
        // built but never added below.
        if (!FlipboardManager.instance.getConfigSetting().DisablePeerToPeerSharing) {
            sharedWithYou.add(NotificationListItem.createHeader(res.getString(R.string.shared_with_you)));
            content.add(NotificationListItem.createHeader(res.getString(R.string.content_guide_notifications_section_display_name)));
        }
        final User currentUser = FlipboardManager.instance.currentUser;
        if (items != null) {
            for (FeedItem item : items) {
                // Items the user has muted for this section are dropped before grouping.
                if (!currentUser.isItemMuted(item, section.tocSection.remoteid)) {
                    NotificationListItem notificationListItem = new NotificationListItem(NotificationListItem.TYPE_FEED_ITEM, item, null);
                    if (item.notificationType.equals("sharedwith")) {
                        sharedWithYou.add(notificationListItem);
                    } else {
                        content.add(notificationListItem);
                    }

                }
            }
        }

        // the Shared With You entry point always goes at the end of its group
        sharedWithYou.add(new NotificationListItem(NotificationListItem.TYPE_SHARED_WITH_YOU, null, null));

        // The load-more row, which fetches the next page when it is drawn, is added only for
        // sections not built from an item, and only while the network is usable.
        if (!section.isFromItem()) {
            if (NetworkManager.instance.isUsable()) {
                content.add(new NotificationListItem(NotificationListItem.TYPE_LOAD_MORE, null, null));
            }
        }

        // With peer sharing enabled, the content group starts with its header, so a size of one
        // means there are no content rows and no load-more row, and the empty-state text is shown.
        final boolean empty = content.size() == 1;
        final List<NotificationListItem> listItems = new ArrayList<>(sharedWithYou.size()+content.size());
        if (!FlipboardManager.instance.getConfigSetting().DisablePeerToPeerSharing) {
            listItems.addAll(sharedWithYou);
        }
        listItems.addAll(content);
        // Clearing, refilling, notifying and toggling the empty text all run together on the main
        // thread, so the ListView does not draw between clear and addAll.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                notificationsAdapter.items.clear();
                notificationsAdapter.items.addAll(listItems);
                notificationsAdapter.notifyDataSetChanged();
                if (empty) {
                    emptyStateText.setText(res.getString(R.string.notifications_empty_state_message));
                    emptyStateText.setVisibility(View.VISIBLE);
                } else {
                    emptyStateText.setVisibility(View.GONE);
                }
            }
        };
        FlipboardManager.instance.runOnMainThread(r);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        NotificationListItem listItem = notificationsAdapter.getItemAt(position);
        User currentUser = FlipboardManager.instance.currentUser;
        // The shared-with-you entry opens a fixed user section and creates a temporary one the
        // first time; either way the section is kept out of the content drawer.
        if (listItem.type == NotificationListItem.TYPE_SHARED_WITH_YOU) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                String sectionId = "auth/flipboard/curator/magazine/sharedwithyou";
                Section section = currentUser.findSection(sectionId);
                if (section == null) {
                    section = new Section(sectionId, "", null, null, false);
                    currentUser.addTempSection(section);
                }
                section.showInContentDrawer = false;
                startActivity(section.createIntent(activity, "userSectionList"));
            }
        } else if (listItem.type == NotificationListItem.TYPE_FEED_ITEM) {
            FeedItem item = listItem.item;
            // Feed rows with referring items, other than follows, open the social card, but only
            // while the activity's fragments are resumed. Follows and items without referring
            // items open their first section link, if there is one, as a temporary section.
            if (!item.notificationType.equals("follow") && item.referredByItems != null && !item.referredByItems.isEmpty()) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                if (activity != null && activity.fragmentsResumed) {
                    NavigationHelper.openSocialCard(activity, item.id, "notification_list", false);
                }
            } else if (item.sectionLinks != null && !item.sectionLinks.isEmpty()) {
                FeedSectionLink link = item.sectionLinks.get(0);
                Section section = new Section(link);
                currentUser.addTempSection(section);
                startActivity(section.createIntent(getActivity(), "contentGuide"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener stays registered for the fragment's whole lifetime, so an account created
        // while this screen exists rebuilds it; onDestroy removes it.
        FlipboardManager.instance.addObserver(accountListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (observingSection) {
            // The observer is removed from the section it was added to, which may differ from
            // the user's current curator section.
            section.removeObserver(this);
            observingSection = false;
        }
        FlipboardManager.instance.removeObserver(accountListener);
    }

    @Override
    public final void onVisible(boolean isRelaunch) {
        super.onVisible(isRelaunch);
        // Each time the screen becomes visible, a usage enter event is logged, and the one-shot
        // unread-indicator preference is cleared if it is set.
        UsageEvent enterEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general);
        enterEvent.set(UsageEvent.CommonEventData.type, "notification_list").submit();
        if (FlipboardManager.instance.preferences.getBoolean("pref_key_show_notifications_unread_indicator_once", false)) {
            FlipboardManager.instance.preferences.edit().putBoolean("pref_key_show_notifications_unread_indicator_once", false).apply();
        }
    }

    private void refreshSection() {
        // The observer is added before loading starts so the END_UPDATE for this load is not
        // missed; the flag lets onDestroy undo the registration.
        section.addObserver(this);
        observingSection = true;
        section.loadItemsWithCallback(true, null, null);
    }

    @Override
    public final void onRefresh() {
        refreshSection();
    }

    /**
     * Click handlers for the Create / Login widget in the profile view.
     */
    static class AccountLoginViewClickHandler {
        final NotificationsFragment fragment;

        AccountLoginViewClickHandler(NotificationsFragment fragment) {
            this.fragment = fragment;
        }

        @OnClick(R.id.create_button)
        public void onClickCreateAccount() {
            NavigationHelper.openCreateAccount(fragment.getActivity(), "notification_list");
        }

        @OnClick(R.id.login_button)
        public void onClickLogin() {
            fragment.startActivity(new Intent(fragment.getActivity(), LoginActivity.class));
        }
    }
}
