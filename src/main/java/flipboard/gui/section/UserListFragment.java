/*
 * Shows a paged list of user links for one user, as followers, following, or suggested people,
 * loading pages on scroll and keeping follow state current. onCreate reads the list type, user and
 * service from the arguments; onCreateView picks the list name, wires the sticky list, adapter and
 * listeners, and registers as an observer of the current user. loadMore either scans the device
 * contacts in the background for email suggestions or sends a FollowListRequest. Results come back
 * through notifySuccess or notifyFailure, which post runnables that change items and flags on the
 * main thread. The loading, hasMore, pageKey and networkError flags are shared by these paths and
 * decide whether another page is requested and what the empty view says.
 */
package flipboard.gui.section;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import flipboard.activities.BaseFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedSectionLink;
import flipboard.model.UserListResult;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.FollowListRequest;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Fragment that is used to show a list of users. Used to show Followers and Following lists. */
public final class UserListFragment extends BaseFragment implements FlapCallback, Observer {
    /**
     * The sticky header whose divider is shown; swapped by the header-changed listener and null
     * until the first header sticks.
     */
    View currentHeader;

    /** the number of followers this user has, read from the commentary of the user's posts section. */
    int followerCount;
    /**
     * Set together with followerCount by the commentary callback; stays 0 if that lookup fails or
     * returns another id.
     */
    int followingCount;
    /**
     * Only set for the followers list, with "user" as the default when the argument is absent.
     */
    String userFullName;

    /** set when a service login returns, so that the next result gets logged */
    boolean connectRequested = false;

    StickyListHeadersListView listView;

    /**
     * Built around this fragment; each change to items is followed by notifyDataSetChanged so the
     * list redraws.
     */
    final FollowListAdapter adapter = new FollowListAdapter(this);
    /**
     * Loaded links in display order: pages are appended, a followers list gets a footer link
     * marked by its subhead once the last page arrives, and a newly followed section may be
     * inserted at index 0.
     */
    final ArrayList<FeedSectionLink> items = new ArrayList<>();
    /**
     * Key for the next server page; null before the first request, after the last page and after a
     * failure.
     */
    String pageKey;
    /**
     * True while a page request or contacts scan is running, so scroll callbacks cannot start a
     * second one; the posted result runnables clear it.
     */
    boolean loading;
    /**
     * Cleared at the last page, on failure, when suggestions are hidden, or when the contacts
     * cursor runs out; loadMore does nothing while it is false.
     */
    boolean hasMore = true;
    /**
     * Set by the failure runnable and not cleared in this class; it switches the empty view to
     * error text.
     */
    boolean networkError;

    /**
     * Contacts cursor kept between email scans so each batch continues after the last contact
     * read; closed in onDestroy.
     */
    Cursor contactsCursor;
    /**
     * Filled lazily by the contacts scan from the host activity.
     */
    ContentResolver contentResolver;

    AbsListView.OnScrollListener scrollListener;
    AdapterView.OnItemClickListener itemClickListener;

    /**
     * Name handed to the find-people screen; set from the list type, then overridden when a
     * serviceId is present.
     */
    String listName;
    String userId;
    String serviceId;
    /**
     * Decides which request loadMore makes, which texts the empty view shows and whether a
     * follower footer is added.
     */
    Flap.FollowListType followListType;

    TextView emptyTitle;
    TextView emptyButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("uid");
            // The listType argument must be the exact name of a FollowListType constant, or
            // valueOf throws.
            followListType = Flap.FollowListType.valueOf(bundle.getString("listType"));
            serviceId = bundle.getString("serviceId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container,savedInstanceState);
        // Chooses the default list name per type; a non-blank serviceId replaces it further down.
        switch (followListType) {
            case FOLLOWERS:
                listName = "followers_list";

                // Get the number of followers from the commentary of this user's posts section.
                String commentaryKey = "flipboard-_posts_:m:" + userId + "-0";

                // Only the followers list starts this lookup; its callback fills the counts later,
                // independent of the page requests.
                FlipboardManager.instance.fetchActivityForIds(Collections.singletonList(commentaryKey),
                        new UserListFragment$7(this, commentaryKey));

                // getArguments is non-null here only because onCreate found arguments to read the
                // list type from.
                userFullName = getArguments().getString("userFullName", "user");
                break;
            case FOLLOWING:
                listName = "self_followers_list";
                break;
            case SUGGESTED_FOLLOWERS:
                listName = "find_friends";
                break;
            case SUGGESTED_FOLLOWERS_FROM_EMAIL:
                listName = "find_friends_contacts";
                break;
            default:
                break;
        }


        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.user_list, null);
        listView = (StickyListHeadersListView) contentView.findViewById(R.id.user_list_view);
        // Rows are not drawn under the pinned header.
        listView.setDrawingListUnderStickyHeader(false);

        ViewGroup emptyView = (ViewGroup) contentView.findViewById(R.id.empty);
        emptyTitle = (TextView) emptyView.findViewById(R.id.empty_title);
        emptyTitle.setTypeface(FlipboardManager.instance.getTypefaceByName("regular"));
        emptyButton = (TextView) emptyView.findViewById(R.id.empty_button);
        // The list shows this view while the adapter has no rows; updateEmptyState fills in its
        // texts.
        listView.setEmptyView(emptyView);

        listView.setOnStickyHeaderChangedListener(new UserListFragment$1(this));

        // hide suggestions for social networks where there is no valid account.
        final boolean hasServiceId = !CommonUtils.isBlank(serviceId);
        // if trying to populate the find friends screen once a service is selected,
        if (followListType == Flap.FollowListType.SUGGESTED_FOLLOWERS) {
            // Suggestions stay hidden only when both hold: a non-blank service other than the one
            // this check excludes, and no account for it. For such a service without an account,
            // true and true gives hasMore false, so nothing loads and the empty view offers a
            // login instead.
            boolean hideSuggestions = hasServiceId
                    && !"flipboard".equals(serviceId);
            boolean hideBecauseUserNotLoggedInToService =
                    !FlipboardManager.instance.currentUser.hasAccountForService(serviceId);
            hideSuggestions = hideSuggestions && hideBecauseUserNotLoggedInToService;
            if (hideSuggestions) {
                hasMore = false;
            }
        }

        // assign the UsageEvent list name based on the selected service
        if (hasServiceId) {
            // A serviceId equal to the email list type's name selects the contacts list name
            // rather than a per-service one.
            if (serviceId.equals(Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name())) {
                listName = "find_friends_contacts";
            } else {
                // Unknown service ids fall back to the generic find-friends name.
                switch (serviceId) {
                    case "flipboard":
                        listName = "find_friends_flipboard";
                        break;
                    case "facebook":
                        listName = "find_friends_facebook";
                        break;
                    case "twitter":
                        listName = "find_friends_twitter";
                        break;
                    case "googleplus":
                        listName = "find_friends_googleplus";
                        break;
                    case "weibo":
                        listName = "find_friends_weibo";
                        break;
                    default:
                        listName = "find_friends";
                }
            }
        }

        scrollListener = new UserListFragment$5(this);
        itemClickListener = new UserListFragment$6(this);

        // The scroll listener below drives paging; no request is made here, so the first page
        // loads once the list reports a scroll with its last visible position equal to
        // items.size().
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);
        // Run once before any data so the empty view has its text and button right away.
        updateEmptyState();

        // Undone in onDestroy; onNotify reacts to added accounts and follow changes.
        FlipboardManager.instance.currentUser.addObserver(this);

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FlipboardManager.instance.currentUser.removeObserver(this);
        // The cursor only exists if an email scan ran.
        if (contactsCursor != null) {
            contactsCursor.close();
        }
    }

    // Call this to create the title for a list of the given type
    public static String getListTitle(Flap.FollowListType listType, int count) {
        // Types without a title log a warning and return null, so callers must allow a null title.
        String title = null;
        if (listType == Flap.FollowListType.FOLLOWERS) {
            // A count of 1 uses the singular string; any other count, including 0, formats the
            // plural, e.g. 5 gives the plural text with 5.
            if (count == 1) {
                title = FlipboardApplication.instance.getString(R.string.follower_list_header_singular);
            } else {
                title = Format.format(FlipboardApplication.instance.getString(R.string.follower_list_header_plural_format), count);
            }
        } else if (listType == Flap.FollowListType.FOLLOWING) {
            title = FlipboardApplication.instance.getString(R.string.following_title);
        } else if (listType == Flap.FollowListType.SUGGESTED_FOLLOWERS) {
            title = FlipboardApplication.instance.getString(R.string.find_people_to_follow_button);
        } else {
            FlipboardManager.log.warning("Missing UserListFragment title for type %s", listType.name());
        }
        return title;
    }


    public void loadMore() {
        // Both flags guard the request, so repeated scroll callbacks start at most one load until
        // its result runnable clears loading.
        if (hasMore && !loading) {
            loading = true;
            // The email path ends in a request built by the posted follow-up runnable, which also
            // reports back to this fragment.
            if (followListType == Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL) {
                // run on background thread. potentially long-running ContactsContract query statements ensue.
                FlipboardManager.instance.runInBackground("email_query", new UserListFragment$8(this));

            } else {
                // True for a null serviceId or the literal checked here; an empty string is not
                // null and yields false.
                boolean bothServices = serviceId == null || serviceId.equals("flipboard");
                // The request gets the current pageKey, null for the first page, and this fragment
                // as its callback.
                FollowListRequest.configure(new FollowListRequest(FlipboardManager.instance,
                        FlipboardManager.instance.currentUser), 
                        userId, pageKey, followListType, bothServices, serviceId, UserListFragment.this);
            }
        }
    }



    @Override
    public void notifySuccess(Object response) {
        final List<FeedSectionLink> items;
        final String pageKey;

        // The generic response is converted to a UserListResult by serialising it to JSON and
        // parsing it back; a null result leaves both items and pageKey null.
        UserListResult followListResult = JsonUtils.fromJson(JsonUtils.toJson((FLObject) response), UserListResult.class);
        if (followListResult != null) {
            items = followListResult.items;
        } else {
            items = null;
        }

        // Logged only for the first result after a service login; logFindFriendsEvent clears the
        // flag.
        if (connectRequested) {
            logFindFriendsEvent(items);
        }

        // An unparsed result has no page key.
        pageKey = followListResult != null ? followListResult.pageKey : null;

        // The list and flags are changed on the main thread by the posted runnable, which appends
        // items, stores pageKey and ends paging when it is null.
        FlipboardManager.instance.postToMainThread(new UserListFragment$12(this, items, pageKey));
    }

    @Override
    public void notifyFailure(String errorMessage) {
        if (connectRequested) {
            // A failure right after a login is logged as unsuccessful with no item count.
            logFindFriendsEvent(null);
        }
        // The posted runnable sets the error state and stops paging.
        FlipboardManager.instance.postToMainThread(new UserListFragment$2(this));
    }

    @Override
    public void onNotify(Object sender, Object message, Object payload) {
        // The casts rely on the current user sending User.Message values, with an Account or a
        // Section as payload.
        User.Message m = (User.Message) message;
        if (m.equals(User.Message.ACCOUNT_ADDED) && payload != null) {
            Account account = (Account) payload;
            // Only an account for this list's service restarts paging, which may have been
            // switched off because that account was missing.
            if (serviceId != null && serviceId.equals(account.getService())) {
                FlipboardManager.instance.runOnMainThread(new UserListFragment$3(this));
            }
        } else if (m.equals(User.Message.FOLLOWING_CHANGED)) {
            Section section = (Section) payload;
            if (section != null) {
                boolean sectionFound = false;
                for (int i = 0; i < items.size(); i++) {
                    FeedSectionLink link = items.get(i);
                    // The follower-count footer is skipped; every other link with the section's
                    // remoteid gets the new state, so duplicates are all updated.
                    if (!"magazineFollowerCount".equals(link.subhead) && link.remoteid.equals(section.tocSection.remoteid)) {
                        link.isFollowingAuthor = section.isFollowing();
                        sectionFound = true;
                    }
                }

                // if in a follows list, and currently viewing self, and not in the loaded list, and is following section ref, prepend it to the top of the list
                if (!sectionFound && followListType == Flap.FollowListType.FOLLOWING && section.isFollowing() && userId.equals(FlipboardManager.instance.currentUser.userId)) {
                    // Built from the section with the "user" type string and inserted at index 0
                    // so it appears at the top.
                    FeedSectionLink link = new FeedSectionLink(section, "user");
                    items.add(0, link);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sets the empty view's text and button from networkError, the list type and whether the list
     * is the current user's; items are not touched. Suggestion lists of other users keep whatever
     * the views already show.
     */
    void updateEmptyState() {
        if (networkError) {
            // On error the text tells a failed request apart from a missing connection, and the
            // button is hidden.
            if (NetworkManager.instance.isUsable()) {
                emptyTitle.setText(R.string.find_friends_request_error_text);
            } else {
                emptyTitle.setText(R.string.find_friends_no_internet_text);
            }
            emptyButton.setVisibility(View.GONE);
        } else {
            boolean isSelf = FlipboardManager.instance.currentUser.userId.equals(userId);

            if (followListType == Flap.FollowListType.SUGGESTED_FOLLOWERS) {
                if (isSelf) {
                    final boolean isSocialService = !CommonUtils.isBlank(serviceId) && !"flipboard".equals(serviceId);

                    // hide suggestions if service is not flipboard, and user isn't logged in
                    boolean hideBecauseUserNotLoggedInToService =
                            !FlipboardManager.instance.currentUser.hasAccountForService(serviceId);
                    // Same rule as in onCreateView: a social service with no account, e.g. a
                    // social id the user never linked, shows the login prompt.
                    boolean hideSuggestions = isSocialService && hideBecauseUserNotLoggedInToService;

                    if (hideSuggestions) {
                        // The config entry supplies the display name placed in the message.
                        final ConfigService service = FlipboardManager.instance.getConfigService(this.serviceId);
                        emptyTitle.setText(Format.format(getString(
                                R.string.follow_not_logged_in_to_social_network_format, service.displayName())));
                        emptyButton.setVisibility(View.VISIBLE);
                        emptyButton.setText(R.string.login_button);
                        emptyButton.setOnClickListener(new UserListFragment$9(this));
                    } else {
                        // Without a social service the default suggestions text and invite button
                        // are shown.
                        if (!isSocialService) {
                            emptyTitle.setText(R.string.follow_empty_flipboard_suggestions);
                            showInviteButton();
                        } else {
                            final ConfigService service = FlipboardManager.instance.getConfigService(this.serviceId);
                            emptyTitle.setText(Format.format(
                                    FlipboardApplication.instance.getString(R.string.follow_empty_social_network_suggestions_format),
                                    service.displayName()));
                            showInviteButton();
                        }
                    }
                }
            } else if (followListType == Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL) {
                // Only the current user's own email suggestions list gets a text and the invite
                // button.
                if (isSelf) {
                    emptyTitle.setText(R.string.follow_empty_suggestions_from_email);

                    showInviteButton();
                }
            } else if (followListType == Flap.FollowListType.FOLLOWING) {
                // An empty own following list offers the find-people screen; someone else's shows
                // text only.
                if (isSelf) {
                    emptyTitle.setText(R.string.follow_self_empty_following_list);
                    emptyButton.setVisibility(View.VISIBLE);
                    emptyButton.setText(R.string.find_people_to_follow_button);
                    emptyButton.setOnClickListener(new UserListFragment$10(this));
                } else {
                    emptyTitle.setText(R.string.follow_someone_else_empty_following_list);
                    emptyButton.setVisibility(View.GONE);
                }
            }  else if (followListType == Flap.FollowListType.FOLLOWERS) {
                // An empty own followers list offers invites; someone else's shows text only.
                if (isSelf) {
                    emptyTitle.setText(R.string.follow_self_empty_followers_list);
                    showInviteButton();
                } else {
                    emptyTitle.setText(R.string.follow_someone_else_empty_followers_list);
                    emptyButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shared by several empty states: shows the button, labels it as an invite and attaches the
     * email handler.
     */
    private void showInviteButton() {
        emptyButton.setVisibility(View.VISIBLE);
        emptyButton.setText(R.string.follow_invite_friends_button);
        emptyButton.setOnClickListener(new UserListFragment$11(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0, the login started from the empty view, sets the flag; resultCode is
        // not checked, so the next result is logged whatever the login outcome.
        switch (requestCode) {
            case 0:
                // request 0 is the service login started from the empty view; log the next result.
                connectRequested = true;
                break;
        }
        // The base class still receives every result after the flag is set.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Submits one connect event for the service: a non-null list counts as success with its size
     * as the item count, null as failure without a count. Clearing connectRequested at the end
     * limits this to one event per login.
     */
    private void logFindFriendsEvent(List<FeedSectionLink> linkResults) {
        UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.connect_find_friends, UsageEvent.EventCategory.social)
                .set(UsageEvent.CommonEventData.target_id, serviceId);
        if (linkResults != null) {
            usageEvent.set(UsageEvent.CommonEventData.success, 1);
            usageEvent.set(UsageEvent.CommonEventData.num_items, linkResults.size());
        } else {
            usageEvent.set(UsageEvent.CommonEventData.success, 0);
        }
        usageEvent.submit();
        connectRequested = false;
    }
}
