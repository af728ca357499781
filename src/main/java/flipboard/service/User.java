/*
 * Keeps the signed-in user's in-memory model: the ordered section list with cover stories pinned
 * at position 0, accounts in a concurrent map, magazines, and the UserState revision shared with
 * the server. The constructor loads the stored state, accounts and sections from the database, and
 * loads magazines in the background. Local edits go through trySyncUserState, whose Finishable
 * applies the change under syncLock; a copy of the state with the current sections then becomes
 * pendingUserState, and a SyncTimerTask is scheduled five seconds later. Downloads start from
 * addListener or retrySync and are merged by syncUserState. Section, magazine, muting and
 * following changes are announced both on messageBus and through notifyObservers.
 */
package flipboard.service;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;

import flipboard.app.FlipboardApplication;
import flipboard.gui.section.CoverUtils;
import flipboard.gui.section.SectionFragment;
import flipboard.io.NetworkManager;
import flipboard.io.SectionItemCache;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.FlapObjectResult;
import flipboard.model.FirstRunSection;
import flipboard.model.Magazine;
import flipboard.model.TocSection;
import flipboard.model.UserService;
import flipboard.model.UserState;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.RecycleBin;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.rx.StateSubject;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.ActionQueue;
import flipboard.usage.UsageTracker;
import flipboard.util.Callback;
import flipboard.util.Log;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The <code>User</code> class holds the user's sections, accounts, magazines and the user state that is synced
 * with the server.
 *
 * @see Section
 * @see Account
 * @see UserState
 */
public final class User extends flipboard.toolbox.Observable<User, User.Message, Object>
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final Log log = Log.get("service");

    public final FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * Event stream kept alongside notifyObservers; each UserMessageEvent carries a Message, this
     * user and, for single-section events, the section.
     */
    public final StateSubject<UserMessageEvent, User.Message> messageBus = new StateSubject<>();

    public final StateSubject<SectionFragment.UserBusMessage, SectionFragment.UserBusMessage.Type> userBusMessages = new StateSubject<>();

    /** Not null. It is "0" while the user has not logged in. */
    public String userId;

    /**
     * Null until loadMagazines, setMagazines or saveMagazines assigns it; getMagazines treats null
     * as not loaded yet and starts a fetch.
     */
    public List<Magazine> magazines;
    public List<Magazine> contributorMagazines;

    /** Sections, last updated on the client. Not null. */
    public List<Section> sections = new CopyOnWriteArrayList<>();
    public List<Section> sectionsBackup = new CopyOnWriteArrayList<>();
    /** Sections that are not persisted. */
    public List<Section> tempSections = new ArrayList<>(5);

    /** Returns section to tell the user about activity on Flipboard */
    Section curatorSection;

    /**
     * True only while syncUserState merges a server state; trySyncUserState then applies changes
     * locally without building a pending upload, so the merge's own inserts and removals do not
     * produce a new upload.
     */
    private boolean isSyncing;

    /**
     * Pinned section kept at position 0; removeSectionAndSave refuses to remove it and
     * trySyncUserState leaves it out of the pending state.
     */
    public Section coverStories;

    /** Accounts have non-null values. */
    public final Map<String, Account> accountsByService = new ConcurrentHashMap<>(30);

    /**
     * Reusable MutedAuthor instances for isAuthorMutedOrHidden, which runs for each checked feed
     * item, so a lookup need not allocate a new object each time.
     */
    private RecycleBin<Class> mutedAuthorPool = new RecycleBin<>(1, 3);

    /** Records of the user states on a server and client as well. Null if the user isn't logged in. */
    public UserState userState;
    /**
     * Copy of userState with the current sections that waits for upload; while it is non-null,
     * addListener and requestUserInfo refuse to download.
     */
    UserState pendingUserState;

    /** In milliseconds */
    public long lastRefreshTime;
    /**
     * Set when a pending state is built and reset to 0 once a server state is merged.
     */
    long lastSyncTime;
    public long lastUserInfoRequest;

    /**
     * Guards pendingUserState and scheduledSync in trySyncUserState and scheduleSync.
     */
    Object syncLock = new Object();
    /**
     * The upload task currently scheduled; each scheduleSync cancels it and may replace it.
     */
    TimerTask scheduledSync;

    public boolean isLoading;

    /**
     * Zero while no magazine fetch has started; fetchMagazines moves it off zero atomically so
     * that only one pair of fetches begins.
     */
    AtomicInteger magazineFetchState = new AtomicInteger();

    public int revisionCount;

    /**
     * Forwards any message from an added section as SECTIONS_CHANGED for this user; insertSection
     * attaches it to each section it adds.
     */
    final Observer<Section, Section.Message, Object> sectionListener;

    /**
     * Last sync status; SYNC_STARTED keeps addListener from starting a second download.
     */
    private User.Message syncStatus;
    /**
     * Observers added through addListener; they are also registered as ordinary observers, and all
     * of them are dropped when a sync reaches SYNC_FAILED or SYNC_SUCCEEDED.
     */
    private ArrayList<Observer<User, User.Message, Object>> listeners = new ArrayList<>();

    /**
     * Cached copy of the show_status_updates preference, kept current by onSharedPreferenceChanged
     * and read by isItemMuted.
     */
    private boolean showStatusUpdates;

    /**
     * Order matters here: the section listener is assigned before anything else runs, the user
     * state is loaded before accounts and sections, and the initial syncStatus depends on whether
     * a stored state was found.
     */
    public User(String userId) {
        this.userId = userId;

        this.sectionListener = new Observer<Section, Section.Message, Object>() {
            @Override
            public void onNotify(Section section, Section.Message message, Object value) {
                messageBus.emit(new UserMessageEvent(User.Message.SECTIONS_CHANGED, User.this, section, null));
                notifyObservers(User.Message.SECTIONS_CHANGED, section);
            }
        };
        loadUserState();
        if (hasUserId()) {
            if (userState != null) {
                log.info("Revision %d", userState.getRevision());
                this.flipboardManager.updatePushNotificationSettings(this);
            } else {
                log.info("No existing user state for: %s", userId);
            }
        }
        flipboardManager.runInTransactionWithOption("accounts", true, new LoadAccountsTask(this));
        log.debug("Loaded %,d accounts from database", accountsByService.size());
        // Magazines load off the calling thread, so magazines may still be null right after
        // construction.
        FlipboardManager.instance.runInBackground("User:loadMagazines", this::loadMagazines);
        loadSections();

        SharedPreferences preferences = flipboardManager.preferences;
        this.showStatusUpdates = preferences.getBoolean("show_status_updates", true);
        preferences.registerOnSharedPreferenceChangeListener(this);

        // SYNC_SUCCEEDED when a stored state was loaded, otherwise SYNC_FAILED; both fall into
        // addListener's default branch, so the first listener of a logged-in user with no pending
        // upload starts a download.
        syncStatus = hasUserState() ? User.Message.SYNC_SUCCEEDED : User.Message.SYNC_FAILED;

        // The curator section is made here only when an account for the flipboard service was
        // loaded above.
        if (!isFlipboardAccountMissing()) {
            createCuratorSection();
        }

        // The flag is written before the background job is queued, so this block runs at most once
        // per preference store.
        if (!preferences.getBoolean("has_cleared_old_item_storage", false)) {
            // Remember that the old item storage has been cleared once.
            preferences.edit().putBoolean("has_cleared_old_item_storage", true).apply();
            FlipboardManager.instance.runInBackground("User:clearOldItemStorage", () -> {
            });
        }
    }

    /**
     * Returns the stored links of the account for serviceId, or an empty list when the id is null,
     * no account exists, or the account has no service or no links.
     */
    public final List<UserService.WebLink> getWebLinks(String serviceId) {
        List<UserService.WebLink> users = Collections.emptyList();
        if (serviceId != null) {
            Account account = getAccountByService(serviceId);
            if (account != null && account.userService != null && account.userService.links != null) {
                users = account.userService.links;
            }
        }
        return users;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (key.equals("show_status_updates")) {
            showStatusUpdates = preferences.getBoolean("show_status_updates", true);
        }
    }

    /** Changes the user's uid. */
    public final void setUserId(String uid) {
        // Rules: "0" is refused; once an id is set, a different id throws and the same id does
        // nothing. Only the first real id runs the steps below, and userId is assigned first
        // because loadUserState and saveUserState do nothing while hasUserId is false.
        if (uid.equals("0")) {
            throw new IllegalArgumentException("cannot set a user's uid to 0");
        } else if (hasUserId()) {
            if (!this.userId.equals(uid)) {
                throw new IllegalArgumentException(Format.format("warning new uid doesn't match existing: %s vs %s", uid, this.userId));
            }
        } else {
            this.userId = uid;
            // User$23 runs in a sections transaction with the new uid before the manager is given
            // this user.
            flipboardManager.runInTransactionWithOption("sections", true, new User$23(this, uid));
            flipboardManager.setUser(this);
            loadUserState();
            saveUserState();
            createCuratorSection();
            refreshUnreadCount();
        }
    }

    private void createCuratorSection() {
        // keepItems is set on this section, and it is not added to sections or tempSections.
        curatorSection = new Section("auth/flipboard/curator%2Fnotifications", null, null, null, false);
        curatorSection.keepItems = true;
    }

    public final boolean isFlipboardAccountMissing() {
        return getAccountByService("flipboard") == null;
    }

    /** Users without an account of the app's own have not yet agreed to the terms of use, so they are shown them. */
    public final boolean shouldShowTermsOfService() {
        return isFlipboardAccountMissing();
    }

    /** Returns true if the user has logged in (by calling {@link #setUserId}). */
    public final boolean hasUserId() {
        return !userId.equals("0");
    }

    /**
     * Null unless the user is logged in and has an account for the flipboard service; in that case
     * the section is made on first use.
     */
    public final Section getCuratorSection() {
        if (hasUserId() && !isFlipboardAccountMissing()) {
            if (curatorSection == null) {
                createCuratorSection();
            }
            return curatorSection;
        }
        return null;
    }

    /**
     * Does nothing when getCuratorSection is null. Three stages run in order on each response: a
     * usage event with the unread count (a non-numeric value is skipped), then the indicator
     * preference, then UnreadNotificationsCallback. The usage event reads the indicator before the
     * second stage writes it, so it reports the previous value.
     */
    public final void refreshUnreadCount() {
        if (getCuratorSection() != null) {
            ApiService.getClient().getUnreadCount("flipboard").subscribeOn(Schedulers.io())
                    .doOnNext(userUnreadResponse -> {
                        if (userUnreadResponse != null && userUnreadResponse.enabled && userUnreadResponse.value != null) {
                            try {
                                UsageEvent.create(UsageEvent.EventAction.view, UsageEvent.EventCategory.bell).set("count", Integer.parseInt(userUnreadResponse.value)).set("indicator", getUnreadIndicatorValue()).submit();
                            } catch (NumberFormatException ignore) {

                            }
                        }
                    }).doOnNext(userUnreadResponse -> {
                // Example: an enabled response with value "0" writes false; value "3", or a
                // disabled response, writes true.
                if (userUnreadResponse.enabled && "0".equals(userUnreadResponse.value)) {
                    // after we've cleared the indicator we shouldn't show it until we get some new unreads
                    flipboardManager.preferences.edit().putBoolean("pref_key_show_notifications_unread_indicator_once", false).apply();
                } else {
                    flipboardManager.preferences.edit().putBoolean("pref_key_show_notifications_unread_indicator_once", true).apply();
                }
            }).doOnNext(new UnreadNotificationsCallback(this)).subscribe(new SimpleSubscriber());
        }
    }

    /**
     * 1 when the indicator preference is set, else 0; the preference defaults to false.
     */
    public static int getUnreadIndicatorValue() {
        return FlipboardManager.instance.preferences.getBoolean("pref_key_show_notifications_unread_indicator_once", false) ? 1 : 0;
    }

    public final boolean hasUserState() {
        return userState != null;
    }

    /**
     * Returns the <code>Account</code> for the specified service, or <code>null</code> if none exists.
     */
    public final Account getAccountByService(String serviceName) {
        // Linear scan by each account's service name, not by map key; the first match in the map's
        // iteration order is returned.
        for (Account v : accountsByService.values()) {
            String name = v.getService();
            if (name != null && name.equals(serviceName)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Returns <code>true</code> if an account exists for the specified service.
     */
    /**
     * The service of the read-later account, the one that saved items go to (the user keeps one).
     */
    public final String getReadLaterService() {
        // Returns the service of the first account whose meta marks it as read-later, or null when
        // none does.
        for (Account account : accountsByService.values()) {
            if (account.meta.isReadLaterService) {
                return account.getService();
            }
        }
        return null;
    }

    public final boolean hasAccountForService(String serviceName) {
        return getAccountByService(serviceName) != null;
    }

    /**
     * removeThese collects a "service:userid" string for every incoming account. An existing
     * account whose map key is not in that set is removed, and then every incoming account is
     * added again, pinned ones first and contributor ones with the extra flag. Example: incoming
     * pinned service a with user 42 gives "a:42", and a stored entry under any other key is
     * removed. Null lists count as empty, so two nulls remove every account.
     */
    public final void syncAccounts(List<UserService> pinnedAccounts, List<UserService> contributorAccounts) {
        Set<String> removeThese = new HashSet<>(30);
        if (pinnedAccounts != null) {
            for (UserService us : pinnedAccounts) {
                removeThese.add(us.service + ":" + us.userid);
            }
        }
        if (contributorAccounts != null) {
            for (UserService us : contributorAccounts) {
                removeThese.add(us.service + ":" + us.userid);
            }
        }
        List<Account> removeAccounts = new ArrayList<>(accountsByService.size());
        for (Map.Entry<String, Account> entry : accountsByService.entrySet()) {
            String key = entry.getKey();
            if (!removeThese.contains(key)) {
                removeAccounts.add(entry.getValue());
            }
        }
        removeAccounts(removeAccounts);

        if (pinnedAccounts != null) {
            for (UserService userService : pinnedAccounts) {
                addAccount(new Account(userService));
            }
        }
        if (contributorAccounts != null) {
            for (UserService userService : contributorAccounts) {
                addAccount(new Account(userService, true));
            }
        }
    }

    /**
     * Looks up the id as given, then with the "auth/" prefix toggled. Example: "flipboard/x" is
     * retried as "auth/flipboard/x", and "auth/flipboard/x" as "flipboard/x". A null id gives
     * null.
     */
    public final Section findSection(String sectionID) {
        Section section = null;
        if (sectionID != null) {
            section = findLoadedSection(sectionID);
            if (section == null) {
                String altID = sectionID.startsWith("auth/") ? sectionID.substring("auth/".length()) : "auth/" + sectionID;
                section = findLoadedSection(altID);
            }
        }
        return section;
    }

    /**
     * tempSections are searched before sections; a section matches on either its remoteid or its
     * unreadRemoteid.
     */
    private Section findLoadedSection(String sectionID) {
        if (sectionID != null) {
            for (Section section : tempSections) {
                if (sectionID.equals(section.tocSection.remoteid) || sectionID.equals(section.tocSection.unreadRemoteid)) {
                    return section;
                }
            }
            for (Section section : sections) {
                if (sectionID.equals(section.tocSection.remoteid) || sectionID.equals(section.tocSection.unreadRemoteid)) {
                    return section;
                }
            }
        }
        return null;
    }

    /**
     * A section made here goes to tempSections only, so it is neither persisted nor included in
     * the uploaded state.
     */
    public final Section getOrCreateSection(String sectionId) {
        Section existing = findSection(sectionId);
        if (existing == null) {
            Section newSection = new Section(sectionId, null, null, null, false);
            addTempSection(newSection);
            existing = newSection;
        }
        return existing;
    }

    public final void addAccount(Account account) {
        flipboardManager.runInTransactionWithOption("accounts", true, new SaveAccountTask(this, account));
    }

    public final void removeAccounts(List<Account> accounts) {
        flipboardManager.runInTransactionWithOption("accounts", true, new RemoveAccountsTask(this, accounts));
    }

    /**
     * Visits private sections of the service from sections first, then from tempSections;
     * serviceName must not be null.
     */
    private void forEachPrivateSectionOfService(String serviceName, Callback<Section> callback) {
        for (Section section : sections) {
            if (section.tocSection._private && serviceName.equals(section.tocSection.service)) {
                callback.accept(section);
            }
        }
        for (Section section : tempSections) {
            if (section.tocSection._private && serviceName.equals(section.tocSection.service)) {
                callback.accept(section);
            }
        }
    }

    /** Removes all sections that correspond to a specified service. */
    public final void removeServiceSections(String serviceName) {
        // The local tempSections shadows the field; each collected section is dropped from the
        // field's list and then passed to removeSection, which persists the removal and syncs.
        List<Section> removeThese = new ArrayList<>();
        List<Section> tempSections = new ArrayList<>();
        forEachPrivateSectionOfService(serviceName, section -> {
            tempSections.add(section);
            removeThese.add(section);
        });
        for (Section s : tempSections) {
            this.tempSections.remove(s);
        }
        for (Section section : removeThese) {
            removeSection(section);
        }
    }

    /**
     * -1 when no state is loaded; fetches send this value as the revision.
     */
    final int getRevision() {
        return userState == null ? -1 : userState.getRevision();
    }

    /**
     * Returns <code>true</code> if the change was accepted for syncing. The sync operation retrieves data from, and
     * sends data to, the API. It may take some time to complete, so it is run on a
     * separate thread. For this reason, when this method is called the user state may not be updated until later.
     */
    public final boolean trySyncUserState(Finishable callback) {
        // The Finishable is called first, under syncLock, and performs the change itself, so the
        // change reaches the in-memory lists even when false is returned. Returns false without a
        // user id; the Finishable's result while syncing or when it returned false; false with one
        // section or none; otherwise true after building pendingUserState. Offline, the pending
        // state is kept but nothing is scheduled or saved; online, the state is saved in a
        // transaction after the lock is released.
        synchronized (syncLock) {
            boolean finished = callback == null || callback.isFinished();

            // If no user is logged in, a sync is never performed; while a server state is being applied, the
            // change is only kept locally; if the callback returned false, nothing is synced.
            if (!hasUserId()) {
                return false;
            }
            if (isSyncing || !finished) {
                return finished;
            }

            // With one section or fewer the state would hold no section other than possibly
            // coverStories, so no pending state is built.
            if (sections.size() <= 1) {
                log.warn("not sync'ng after state change: there's only %d sections on client!", sections.size());
                return false;
            }

            pendingUserState = new UserState(userState);
            lastSyncTime = System.currentTimeMillis();
            for (Section section : sections) {
                // coverStories stays on the client only.
                if (section != coverStories) {
                    pendingUserState.addSection(section.tocSection);
                }
            }

            if (!NetworkManager.instance.isOnline()) {
                return true;
            }

            // Five-second delay; scheduleSync cancels any earlier timer, so several edits in quick
            // succession lead to one upload.
            scheduleSync(5000L);
        }

        flipboardManager.runInTransactionWithOption("userstate", true, db -> saveUserState());
        return true;
    }

    /**
     * Replaces any scheduled upload with one after millis; when no pending state exists the old
     * timer is still cancelled and nothing new is scheduled.
     */
    final void scheduleSync(long millis) {
        synchronized (syncLock) {
            if (scheduledSync != null) {
                scheduledSync.cancel();
            }

            if (pendingUserState != null) {
                scheduledSync = new SyncTimerTask(this);
                flipboardManager.timer.schedule(scheduledSync, millis);
            }
        }
    }

    /**
     * The server refused the state that was put: its state is fetched and merged, and the pending
     * state, if any, is put again. The callback gets the outcome of that last step.
     */
    final void retrySync(final FlapCallback callback) {
        final Flap flap = FlipboardManager.instance.getFlap();
        new UserStateRequest(flap, this).fetchUserState(getRevision(), new FlapCallback<UserState>() {
            @Override
            public void notifySuccess(UserState result) {
                // A failed or empty fetch is not merged, but the pending state is still posted.
                if (result.success && !result.empty()) {
                    syncUserState(result);
                }
                // Read after the merge; the callback receives the post's outcome, or the fetched
                // state when nothing is pending.
                UserState state = pendingUserState;
                if (state != null) {
                    new UserStateRequest(flap, User.this).postUserState(state, callback);
                } else {
                    callback.notifySuccess(result);
                }
            }

            @Override
            public void notifyFailure(String reason) {
                callback.notifyFailure(reason);
            }
        });
    }

    /**
     * Only drops the reference; it does not cancel the task.
     */
    static void cancelScheduledSync(User user) {
        user.scheduledSync = null;
    }

    /**
     * Writes the time of the change that waits for upload (syncNeeded), so a later start uploads it.
     */
    static void recordSyncTime(User user) {
        // User$3 runs in a userstate transaction.
        user.flipboardManager.runInTransactionWithOption("userstate", true, new User$3(user));
    }

    /**
     * Lets other code in the package reach the private uploadUserState.
     */
    static void putState(User user, UserState state) {
        user.uploadUserState(state);
    }

    private void uploadUserState(UserState state) {
        Flap flap = FlipboardManager.instance.getFlap();
        // PutStateCallback receives both this user and the state that was posted.
        new UserStateRequest(flap, this).postUserState(state, new PutStateCallback(this, state));
    }

    /**
     * Listeners are one-shot: setSyncStatus removes all of them once a sync ends. Even when no
     * download starts, the listener is added, then notified of SYNC_FAILED and removed right away.
     * A download starts only for a logged-in user with no pending upload and no download already
     * running, and it sends the current revision, or -1 without a state.
     */
    public final void addListener(Observer<User, User.Message, Object> listener) {
        Flap flap = FlipboardManager.instance.getFlap();

        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
                addObserver(listener);
            }
        }

        if (pendingUserState != null) {
            // We only perform downloads when there's no pending uploads.
            setSyncStatus(User.Message.SYNC_FAILED);
            return;
        }

        if (!hasUserId()) {
            // We only perform downloads when user has logged in.
            setSyncStatus(User.Message.SYNC_FAILED);
            return;
        }

        // Example: a status of SYNC_SUCCEEDED or SYNC_FAILED becomes SYNC_STARTED and a fetch
        // begins; SYNC_STARTED only logs, and the new listener waits for the running fetch to end.
        switch (syncStatus) {
            default:
                setSyncStatus(User.Message.SYNC_STARTED);
                int revision = userState == null ? -1 : userState.getRevision();
                new UserStateRequest(flap, this).fetchUserState(revision, new SyncStateFetchCallback(this));
                break;
            case SYNC_STARTED:
                Log.main.info("Not doing a down sync: one is already running");
                break;
        }
    }

    /**
     * Does nothing offline or while feed updates are frozen; otherwise it flags every
     * non-placeholder section, records the refresh time and asks the manager to update flagged
     * sections.
     */
    public final void refreshSections(boolean isRefresh) {
        if (!NetworkManager.instance.isOnline()) {
            log.warn("network not connected");
            return;
        }
        if (flipboardManager.isFeedUpdateFrozen()) {
            return;
        }
        for (Section section : sections) {
            if (!section.meta.isPlaceHolder) {
                section.endReached = true;
            }
        }
        updateRefreshTime();
        flipboardManager.notifySomeSectionsNeedUpdating(isRefresh);
    }

    /**
     * The new time is written through saveUserState, which writes only for a logged-in user.
     */
    public final void updateRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
        flipboardManager.runInTransactionWithOption("userstate", true, db -> this.saveUserState());
    }

    /**
     * Refuses with notifyFailure(null) while an upload is pending, matching addListener's rule;
     * otherwise it records the request time and asks for user info at the current revision.
     */
    public final void requestUserInfo(FlapCallback callback) {
        if (pendingUserState != null) {
            if (callback != null) {
                callback.notifyFailure(null);
            }
        } else {
            lastUserInfoRequest = System.currentTimeMillis();
            ApiService.getClient().userInfo(getRevision())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new UserInfoSubscriber(this, callback));
        }
    }

    static void setSyncStatus(User user, User.Message syncStatus) {
        user.setSyncStatus(syncStatus);
    }

    private void setSyncStatus(User.Message syncStatus) {
        this.syncStatus = syncStatus;
        // Observers are notified before the addListener set is removed, so each one-shot listener
        // still hears the final status.
        notifyObservers(syncStatus, null);

        switch (syncStatus) {
            case SYNC_FAILED:
            case SYNC_SUCCEEDED:
                synchronized (listeners) {
                    for (Observer<User, User.Message, Object> observer : listeners) {
                        removeObserver(observer);
                    }
                    listeners.clear();
                }
                return;
            default:
                return;
        }
    }

    private void loadUserState() {
        // No-op for a user without an id; the load happens in User$10 within a userstate
        // transaction.
        if (hasUserId()) {
            flipboardManager.runInTransactionWithOption("userstate", true, new User$10(this));
        }
    }

    final void saveUserState() {
        if (hasUserId()) {
            flipboardManager.runInTransactionWithOption("userstate", true, new User$13(this));
        }
    }

    /**
     * Marks sections for an update: with an account, its private sections; without one, placeholder sections
     * whose service now has an account.
     */
    final void updateSectionsForAccount(Account account) {
        // Example: with an account for service a, every private section of service a is flagged;
        // with null, placeholders whose service now has an account stop being placeholders and are
        // flagged. The manager is told only if something changed.
        boolean changed = false;
        for (Section section : sections) {
            if (account == null) {
                if (section.meta.isPlaceHolder && hasAccountForService(section.tocSection.service)) {
                    section.setPlaceHolder(false);
                    section.endReached = true;
                    changed = true;
                }
            } else if (section.tocSection._private && section.tocSection.service.equals(account.getService())) {
                section.endReached = true;
                changed = true;
            }
        }
        if (changed) {
            flipboardManager.notifySomeSectionsNeedUpdating(false);
        }
    }

    /**
     * Checks the specified <code>UserState</code> to see if it differs from the current one. If so, merges the servers
     * <code>UserState</code> (which should be the same as the clients)  with any <code>Section</code>es that were
     * added while the sync was in progress.
     */
    final void syncUserState(UserState serverUserState) {
        // Rejected in this order: no state at all, the same revision (which only refreshes
        // placeholders), unmodified with an older revision (which only takes the server's revision
        // number), and missing or empty toc sections.
        if (serverUserState.state == null) {
            UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "invalid_state_in_syncUserState_pre");
            return;
        }

        int oldRev = getRevision();
        int newRev = serverUserState.getRevision();
        if (newRev == oldRev) {
            log.info("sync not required: revision %d", oldRev);
            updateSectionsForAccount(null);
            return;
        }

        // Example: local revision 12 and an unmodified reply with revision 10 leave the local data
        // as it is but set its revision to 10.
        if (serverUserState.state.unmodified && serverUserState.getRevision() < oldRev) {
            log.info("sync weirdness: got back unmodified, with different revision: old %d, new %d", oldRev, serverUserState.getRevision());
            UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "syncUserState_unmodified_but_different_revision");
            userState.state.revision = serverUserState.state.revision;
            return;
        }

        if (serverUserState.state.data == null || serverUserState.state.data.tocSections == null || serverUserState.state.data.tocSections.isEmpty()) {
            UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "invalid_state_in_syncUserState_post");
            return;
        }

        // From here the server state replaces the local one; lastSyncTime is reset to 0 and the
        // state is saved before sections are merged.
        userState = serverUserState;
        lastSyncTime = 0;
        saveUserState();

        Set<String> serverSections = new HashSet<>();
        // Collect the ids of the server's sections
        for (TocSection dataSection : serverUserState.state.data.tocSections) {
            serverSections.add(dataSection.remoteid);
        }
        log.info("sync: server sections: %s", serverSections);

        if (serverSections.size() == 0) {
            log.warn("refusing to nuke all my sections on a user sync: %s", serverUserState);
            return;
        }

        // isSyncing makes removeSectionAndSave and insertSection apply their list changes through
        // trySyncUserState without building a new pending state; finally clears it even if the
        // merge throws.
        isSyncing = true;
        FlipboardManager manager = FlipboardManager.instance;
        try {

            // Iterate in reverse order, since sections are removed while iterating.
            for (int i = sections.size() - 1; i >= 0; i--) {
                Section localSection = sections.get(i);
                // Library sections are kept even when absent from the server; coverStories is kept
                // because removeSectionAndSave refuses it.
                if (!localSection.tocSection.isLibrarySection && !serverSections.contains(localSection.tocSection.remoteid) && !serverSections.contains(localSection.tocSection.unreadRemoteid)) {
                    // Local extra section
                    removeSectionAndSave(localSection, false, false, null);
                } else {
                    log.info("keep section %s", localSection);
                }
            }

            boolean didAddAnySections = false;
            boolean sectionOrderChanged = false;

            // Server sections are numbered from 1, leaving 0 to coverStories. Example: server list
            // [A, B] with local A at position 3 gives A position 1 and B position 2, and the order
            // counts as changed.
            int sectionPosition = 1;
            for (TocSection cursor : serverUserState.state.data.tocSections) {
                Section newSection = new Section(cursor);
                // insertSection returns the existing equivalent section when there is one, so
                // identity with newSection tells whether the section is new.
                Section section = insertSection(newSection, -1, false, false, false, null);
                boolean isNewSection = (section == newSection);

                didAddAnySections = didAddAnySections || isNewSection;
                if (section.position != sectionPosition) {
                    section.position = sectionPosition;
                    saveSectionTimestamp(section);
                    sectionOrderChanged = true;
                }

                // A new section whose remoteid names a configured service without an account
                // becomes a placeholder; an existing placeholder whose service now has an account
                // is activated and counted as added.
                if (isNewSection && manager.hasConfigService(section.tocSection.remoteid) && !hasAccountForService(section.tocSection.remoteid)) {
                    section.setPlaceHolder(true);
                } else if (!isNewSection && section.meta.isPlaceHolder && hasAccountForService(section.tocSection.remoteid)) {
                    section.setPlaceHolder(false);
                    section.endReached = true;
                    didAddAnySections = true;
                } else if (isNewSection) {
                    section.endReached = true;
                }

                sectionPosition++;
            }

            // A reorder sorts and announces with this user as the value; plain additions announce
            // with null.
            if (sectionOrderChanged) {
                sortSections();
                messageBus.emit(new UserMessageEvent(User.Message.SECTIONS_CHANGED, this, null, null));
                notifyObservers(User.Message.SECTIONS_CHANGED, this);
            } else if (didAddAnySections) {
                messageBus.emit(new UserMessageEvent(User.Message.SECTIONS_CHANGED, this, null, null));
                notifyObservers(User.Message.SECTIONS_CHANGED, null);
            }

            if (didAddAnySections) {
                manager.notifySomeSectionsNeedUpdating(false);
                manager.requestSectionMetadata(sections);
            }
            manager.updatePushNotificationSettings(this);
        } finally {
            isSyncing = false;
        }
    }

    /**
     * Load existing sections in memory without syncing with server.
     */
    private void loadSections() {

        // Private sections of services the user has no account for are not shown; their rows are deleted below.
        List<Section> hiddenSections = new ArrayList<Section>();
        FlipboardManager flipboardManager = FlipboardManager.instance;
        // 600000 ms is ten minutes; User$14 receives true when the last refresh was more recent
        // than that.
        boolean looksStale = System.currentTimeMillis() - lastRefreshTime >= 600000L;
        flipboardManager.runInTransactionWithOption("sections", true, new User$14(this, hiddenSections, !looksStale));

        log.debug("Loaded %d sections from database: coverStories = %s", sections.size(), coverStories);

        // With no stored cover-stories row, one is created in memory; its title and service are
        // then taken from the flipboard config service in the background, replacing the title
        // given here.
        if (coverStories == null) {
            coverStories = new Section("auth/flipboard/coverstories", "Cover Stories", "", "", false);
            FlipboardManager.instance.runInBackground("User:loadSections", () -> {
                ConfigService configService = flipboardManager.getConfigService("flipboard");
                coverStories.tocSection.title = configService.name;
                coverStories.tocSection.service = configService.id;
            });
            coverStories.endReached = true;
            flipboardManager.runOnMainThread(new User$15(this));
        }

        sortSections();
        // coverStories is moved to the front and every section renumbered from 0. Example:
        // positions [A=0, cover=2, B=3] sort to A, cover, B and end as [cover=0, A=1, B=2].
        if (coverStories.position != 0) {
            sections.remove(coverStories);
            sections.add(0, coverStories);
            int position = 0;
            for (Section section : sections) {
                section.position = position;
                position++;
            }
        }
        // Runs after sorting, with the hidden sections collected during loading.
        flipboardManager.runInTransactionWithOption("sections", true, new User$16(this, hiddenSections));

        messageBus.emit(new UserMessageEvent(User.Message.SECTIONS_CHANGED, this, null, null));
        notifyObservers(User.Message.SECTIONS_CHANGED, this);
    }

    /**
     * Sorts by position, then title; a new list is assigned rather than the old one reordered, so
     * a reference to the previous list keeps the old order.
     */
    final void sortSections() {
        if (sections.size() > 1) {
            Section[] sortedArray = new Section[sections.size()];
            sections.toArray(sortedArray);
            java.util.Arrays.sort(sortedArray, new Comparator<Section>() {
                public int compare(Section s1, Section s2) {
                    int result = s1.position - s2.position;
                    if (result == 0) {
                        result = s1.tocSection.title.compareTo(s2.tocSection.title);
                    }
                    return result;
                }
            });
            sections = new CopyOnWriteArrayList<>(sortedArray);
        }
    }

    public final void addTempSection(Section section) {
        tempSections.add(section);
    }

    public final void clearTempSections() {
        tempSections.clear();
    }

    /** Moves a section to a specified position. */
    public final Section addOrMoveSection(Section section, String reason) {
        // index ends as the matching section's place in the list, or the list size when none
        // matches. A match is removed without renumbering and the given section is inserted at
        // that same index, so it takes the old one's place; otherwise it is appended. Either way
        // insertSection runs with all three flags true.
        int index = 0;
        Section found = null;
        for (Section s : sections) {
            if (s.isSameSection(section)) {
                found = s;
                break;
            }
            index++;
        }
        if (found != null) {
            removeSectionAndSave(found, false, true, reason);
        }
        return insertSection(section, index, true, true, true, reason);
    }

    /**
     * Appends unless an equivalent section exists, in which case that one is returned and nothing
     * is added.
     */
    public final Section addSection(Section section, boolean shouldUpdateSectionVisibility, boolean shouldNotifyListeners, String reason) {
        return insertSection(section, -1, true, shouldUpdateSectionVisibility, shouldNotifyListeners, reason);
    }

    /**
     * Runs on an io thread: cached and in-memory items are cleared before the reload starts, then
     * User$21 runs with the reason.
     */
    public final void refreshSection(Section section, String reason) {
        Observable.just(section)
                .subscribeOn(Schedulers.io())
                .doOnNext(sectionToClear -> {
                    SectionItemCache.clearItems(sectionToClear);
                    sectionToClear.clearItems();
                    sectionToClear.loadItemsWithCallback(true, null, null);
                })
                .doOnNext(new User$21(this, reason))
                .subscribe();
    }

    /**
     * The following flag is set true at once, before the request answers. An unsuccessful response
     * becomes an error through the throw, and onError restores the earlier value and announces
     * FOLLOWING_CHANGED again. With a null userid no request is sent but the flag is still set.
     * The section is added whether or not it is a profile.
     */
    public final Section followAuthorAndAdd(final Section section, boolean shouldUpdateSectionVisibility, boolean shouldNotifyListeners, String reason) {
        if (section != null && section.isFlipboardProfile()) {
            final boolean wasFollowingAuthor = section.tocSection.isFollowingAuthor;

            if (section.tocSection.userid != null) {
                List<String> userids = Collections.singletonList(section.tocSection.userid);

                ApiService.getClient().follow(userids, section.tocSection.service, null).subscribeOn(Schedulers.io())
                        .doOnNext(response -> {
                            if (response == null || !response.success) {
                                throw new IllegalArgumentException("follow failed");
                            }
                        })
                        .subscribe(new Subscriber<FlapObjectResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                section.tocSection.isFollowingAuthor = wasFollowingAuthor;
                                messageBus.emit(new UserMessageEvent(User.Message.FOLLOWING_CHANGED, User.this, section, null));
                                notifyObservers(User.Message.FOLLOWING_CHANGED, section);
                            }

                            @Override
                            public void onNext(FlapObjectResult response) {

                            }
                        });
            }

            section.tocSection.isFollowingAuthor = true;
            messageBus.emit(new UserMessageEvent(User.Message.FOLLOWING_CHANGED, this, section, null));
            notifyObservers(User.Message.FOLLOWING_CHANGED, section);
        }
        return addSection(section, shouldUpdateSectionVisibility, shouldNotifyListeners, reason);
    }

    /**
     * Returns the existing equivalent section without adding anything. Otherwise it adds the
     * section at indexArg via sync, persists it in User$26, saves its items, observes it and
     * announces SECTION_ADDED.
     */
    private Section insertSection(final Section section, final int indexArg,
                                  boolean shouldSubscribeRemotely, boolean shouldUpdateSectionVisibility, boolean shouldNotifyListeners, String reason) {
        log.debug("requesting addSection for section %s, for index %d", section.getTitle(), indexArg);
        for (Section equivalentSection : sections) {
            if (equivalentSection.isSameSection(section)) {
                // don't add duplicate sections
                return equivalentSection;
            }
        }
        sync(section, indexArg);

        // Checked before the save, so touch below runs only for a section that came with items.
        final boolean hasItems = section.items != null && section.items.size() > 0;

        this.flipboardManager.runInTransactionWithOption("sections", true, new User$26(this, section, shouldSubscribeRemotely, reason));
        SectionItemCache.saveItems(section);
        section.addObserver(sectionListener);

        messageBus.emit(new UserMessageEvent(User.Message.SECTION_ADDED, this, section, null));
        notifyObservers(User.Message.SECTION_ADDED, section);

        // With remote subscription, updateSectionOrder renumbers positions and notifies; without
        // it, SECTIONS_CHANGED is sent only when notification was asked for.
        if (shouldSubscribeRemotely) {
            updateSectionOrder(sections, shouldNotifyListeners);
        } else if (shouldNotifyListeners) {
            messageBus.emit(new UserMessageEvent(User.Message.SECTIONS_CHANGED, this, null, null));
            notifyObservers(User.Message.SECTIONS_CHANGED, null);
        }

        if (hasItems) {
            section.touch(false);
        }

        // Metadata is requested only for a notified, idle, non-cover section of a logged-in user.
        if (shouldNotifyListeners && !section.inProgress.get() && !section.isCoverStories() && isValidUser()) {
            FlipboardManager.instance.requestSectionMetadata(Collections.singletonList(section));
        }
        return section;
    }

    /** Adds the section at the index, or at the end when the index is -1. */
    private void sync(Section section, int index) {
        // The add runs inside trySyncUserState under syncLock, so the pending state built right
        // after includes the section. Example: with two sections, index 2 or index 3 appends, as
        // does -1; index 1 inserts between them.
        trySyncUserState(new Finishable() {
            public boolean isFinished() {
                if (index >= 0 && index <= sections.size()) {
                    sections.add(index, section);
                } else {
                    sections.add(section);
                }
                return true;
            }
        });
    }

    public final void addFirstRunSections(ConfigFirstLaunch configFirstLaunch, int maxSectionsToAdd, String reason) {
        // TopicPickerDefaultSections are used on phone layouts when present, else DefaultSections.
        List<FirstRunSection> defaultSections = (!FlipboardApplication.instance.isTabletLayout && configFirstLaunch.TopicPickerDefaultSections != null)
                ? configFirstLaunch.TopicPickerDefaultSections : configFirstLaunch.DefaultSections;

        int curSectionsToChooseIndex = 0;

        // Preselected entries are skipped while maxSectionsToAdd is positive, each skip using one;
        // later preselected entries are added. Example: a maximum of 2 with preselected P1, P2 and
        // P3 adds only P3.
        for (FirstRunSection section : configFirstLaunch.SectionsToChooseFrom) {
            if (section.preselected) {
                if (maxSectionsToAdd > 0) {
                    --maxSectionsToAdd;
                } else {
                    Section serviceSection = new Section(section, section.title);
                    addSection(serviceSection, true, true, reason);
                    serviceSection.endReached = true;
                }
            }

            // Inject special defaults after the second one.
            ++curSectionsToChooseIndex;
            // After the second entry, counting every entry, defaults naming a configured service
            // are added as placeholders; with fewer than two entries these placeholders are not
            // added.
            if (curSectionsToChooseIndex == 2) {
                for (FirstRunSection defaultSection : defaultSections) {
                    if (FlipboardManager.instance.hasConfigService(defaultSection.remoteid)) {
                        Section placeholderSection = new Section(defaultSection.remoteid, defaultSection.title, defaultSection.remoteid, null, false);
                        placeholderSection.setPlaceHolder(true);
                        addSection(placeholderSection, true, true, reason);
                    }
                }
            }
        }

        // Add other default sectionIds
        for (FirstRunSection section : defaultSections) {
            // Defaults without a configured service are added as ordinary sections, so each
            // default takes only one of the two routes.
            if (!FlipboardManager.instance.hasConfigService(section.remoteid)) {
                Section serviceSection = new Section(section, section.title);
                addSection(serviceSection, true, true, reason);
                serviceSection.endReached = true;
            }
        }

    }

    public final void saveSectionTimestamp(Section section) {
        // The timestamp is taken at call time and written with the section by User$28 in a
        // sections transaction.
        final long time = System.currentTimeMillis();
        flipboardManager.runInTransaction("sections", new User$28(this, section, time));
    }

    public final boolean moveSection(int fromPosition, int toPosition, boolean skipLocalSections) {
        // With skipLocalSections the indexes skip coverStories: non-negative values shift by one,
        // so 0 to 2 becomes 1 to 3. Position 0 is refused either way. True only means the move was
        // queued; it runs in the background.
        if (skipLocalSections) {
            fromPosition = fromPosition >= 0 ? fromPosition + 1 : fromPosition;
            toPosition = toPosition >= 0 ? toPosition + 1 : toPosition;
        }

        // Do not allow reordering the local section
        if (fromPosition == 0 || toPosition == 0) {
            return false;
        }
        final int from = fromPosition;
        final int to = toPosition;
        FlipboardManager.instance.runInBackground("User:MoveSection", () -> {
            // Runs in the background, so the indexes are applied to whatever list exists at that
            // time; an index past that list's end moves nothing.
            if (from >= sections.size() || to >= sections.size()) {
                return;
            }
            Section section = sections.remove(from);
            sections.add(to, section);
            updateSectionOrder(sections, true);
        });
        return true;
    }

    /**
     * Gives each section its list index as position, inside trySyncUserState so the pending state
     * follows the new order. Changed sections are announced and their rows saved one second later;
     * an empty list returns before any sync.
     */
    public final void updateSectionOrder(final List<Section> sectionList, final boolean shouldNotify) {
        if (sectionList.size() == 0) {
            return;
        }

        final List<Section> pushSectionsToDatabase = new ArrayList<>();

        trySyncUserState(new Finishable() {
            public boolean isFinished() {
                for (int i = 0; i < sectionList.size(); i++) {
                    Section section = sectionList.get(i);
                    if (section.position != i) {
                        section.position = i;
                        pushSectionsToDatabase.add(section);
                    }
                }
                return true;
            }
        });

        // Example: moving B ahead of A in [cover, A, B] changes the positions of A and B, so two
        // rows are saved.
        if (pushSectionsToDatabase.size() > 0) {
            messageBus.emit(new UserMessageEvent(User.Message.SECTIONS_CHANGED, this, null, null));
            notifyObservers(User.Message.SECTIONS_CHANGED, null);
            log.info("Syncing state: %d moved", pushSectionsToDatabase.size());
            this.flipboardManager.postToHandlerDelayed(1000, () -> {
                for (Section section : pushSectionsToDatabase) {
                    saveSectionTimestamp(section);
                }
            });
        } else if (shouldNotify) {
            messageBus.emit(new UserMessageEvent(User.Message.SECTIONS_CHANGED, this, null, null));
            notifyObservers(User.Message.SECTIONS_CHANGED, null);
        }
    }

    /**
     * The section is removed first and that result is returned; the follow flag and its
     * announcement change before the unfollow request answers, and onError restores the earlier
     * value. Unlike following, the request always names the flipboard service.
     */
    public final boolean unfollowAuthor(final Section section, String reason) {
        boolean removed = removeSectionAndSave(section, true, true, reason);
        if (section.isFlipboardProfile()) {
            final boolean wasFollowingAuthor = section.isFollowing();
            List<String> userids = Collections.singletonList(section.tocSection.userid);
            ApiService.getClient().unfollow(userids, "flipboard", null).subscribeOn(Schedulers.io())
                    .doOnNext(response -> {
                        if (response == null || !response.success) {
                            throw new IllegalArgumentException("unfollow failed");
                        }
                    })
                    .subscribe(new Subscriber<FlapObjectResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            section.tocSection.isFollowingAuthor = wasFollowingAuthor;
                            messageBus.emit(new UserMessageEvent(User.Message.FOLLOWING_CHANGED, User.this, section, null));
                            notifyObservers(User.Message.FOLLOWING_CHANGED, section);
                        }

                        @Override
                        public void onNext(FlapObjectResult response) {

                        }
                    });
            section.tocSection.isFollowingAuthor = false;
            messageBus.emit(new UserMessageEvent(User.Message.FOLLOWING_CHANGED, this, section, null));
            notifyObservers(User.Message.FOLLOWING_CHANGED, section);
        }
        return removed;
    }

    /**
     * Removes a section from the user's list of sections. The deletion is finalized when
     * the user's list of sections is next synced.
     */
    public final boolean removeSection(Section section) {
        return removeSectionAndSave(section, true, true, null);
    }

    /**
     * Replaces the first magazine with the same magazineTarget in place; MAGAZINES_CHANGED is sent
     * even when nothing matched.
     */
    public final void updateMagazine(Magazine newMagazine) {
        int len = magazines.size();
        for (int i = 0; i < len; i++) {
            Magazine magazine = magazines.get(i);
            if (magazine.magazineTarget.equals(newMagazine.magazineTarget)) {
                magazines.remove(i);
                magazines.add(i, newMagazine);
                break;
            }
        }
        messageBus.emit(new UserMessageEvent(User.Message.MAGAZINES_CHANGED, this, null, null));
        notifyObservers(User.Message.MAGAZINES_CHANGED, null);
    }

    /**
     * Adds to the front; does nothing, and sends nothing, while magazines are not loaded.
     */
    public final void addMagazine(Magazine magazine) {
        if (magazines != null) {
            magazines.add(0, magazine);
            messageBus.emit(new UserMessageEvent(User.Message.MAGAZINES_CHANGED, this, null, null));
            notifyObservers(User.Message.MAGAZINES_CHANGED, null);
        }
    }

    /** Whether the section was removed. */
    public final boolean removeSectionAndSave(final Section section, boolean shouldUpdateSectionOrder, boolean shouldSyncUserStateToServer, String reason) {
        if (section == coverStories) {
            return false;
        }
        // The removal runs under syncLock; the row deletion, cache clearing and announcements
        // below happen only when trySyncUserState accepted the change.
        boolean requestSuccessful = trySyncUserState(new Finishable() {
            public boolean isFinished() {
                return sections.remove(section);
            }
        });

        if (requestSuccessful) {

            flipboardManager.runInTransactionWithOption("sections", true, new User$37(this, section));
            SectionItemCache.clearItems(section);
            if (shouldUpdateSectionOrder) {
                updateSectionOrder(sections, true);
            } else {
                messageBus.emit(new UserMessageEvent(User.Message.SECTIONS_CHANGED, this, null, null));
                notifyObservers(User.Message.SECTIONS_CHANGED, null);
            }
            SharedPreferences prefs = flipboardManager.preferences;
            prefs.edit().putBoolean("user_has_removed_section", true).apply();

            // numericId is set to 0 before SECTION_REMOVED goes out, so observers already see it
            // cleared.
            section.numericId = 0;
            messageBus.emit(new UserMessageEvent(User.Message.SECTION_REMOVED, this, section, null));
            notifyObservers(User.Message.SECTION_REMOVED, section);
        }
        return requestSuccessful;
    }

    /**
     * Observers receive MUTED_AUTHORS_CHANGED from here and again from addMutedAuthors. A null
     * section mutes with a null section id.
     */
    public final void muteAuthor(FeedItem item, Section section) {
        UsageEvent event = ActionQueue.createItemEvent(UsageEvent.EventCategory.social, UsageEvent.EventAction.mute, section, item, null);
        event.submit();

        UserState.MutedAuthor author = new UserState.MutedAuthor();
        author.authorID = item.userid;
        author.authorUsername = item.authorUsername;
        author.authorDisplayName = CoverUtils.getAuthorName(item);
        author.serviceName = item.service;

        String muteSectionId = section != null ? section.tocSection.remoteid : null;
        addMutedAuthors(Collections.singletonList(author), muteSectionId);

        messageBus.emit(new UserMessageEvent(User.Message.MUTED_AUTHORS_CHANGED, this, null, null));
        notifyObservers(User.Message.MUTED_AUTHORS_CHANGED, null);
    }

    public final void addMutedAuthors(final List<UserState.MutedAuthor> authors, String sectionId) {
        // The mute is applied only when a state exists; otherwise the Finishable returns false and
        // nothing is synced.
        trySyncUserState(new Finishable() {
            public boolean isFinished() {
                log.debug("Usage, mute authors: %s, sectionid: %s", authors, sectionId);
                if (hasUserState()) {
                    userState.muteAuthors(authors, sectionId);
                    return true;
                }
                return false;
            }
        });

        // Every section's toc item is reset after the change; the announcement goes to the main
        // thread.
        resetTocItems();
        FlipboardManager.instance.runOnMainThread(() -> {
            messageBus.emit(new UserMessageEvent(User.Message.MUTED_AUTHORS_CHANGED, User.this, null, null));
            notifyObservers(User.Message.MUTED_AUTHORS_CHANGED, null);
        });
    }

    /**
     * Same flow as addMutedAuthors, except that the announcement is sent on the calling thread.
     */
    public final void removeMutedAuthors(final List<UserState.MutedAuthor> authors, String sectionId) {
        Log.main.debug("Usage, unmute authors: %s, sectionid: %s", authors, sectionId);
        trySyncUserState(new Finishable() {
            public boolean isFinished() {
                if (hasUserState()) {
                    userState.unmuteAuthors(authors, sectionId);
                    return true;
                }
                return false;
            }
        });

        resetTocItems();
        messageBus.emit(new UserMessageEvent(User.Message.MUTED_AUTHORS_CHANGED, this, null, null));
        notifyObservers(User.Message.MUTED_AUTHORS_CHANGED, null);
    }

    /**
     * Checks whether any of the three entry authors are marked as muted in the current state. If any of the three
     * items are muted, the item should be treated as muted. Status updates are treated as muted while they are hidden.
     */
    public final boolean isItemMuted(FeedItem item, String sectionId) {
        // The loop condition handles status items: when status updates are hidden, a status item
        // counts as muted at once. Each pass checks the item's author, then its primary item and
        // original, then its source domain, and follows refersTo only when none of these decided.
        // A non-null sourceDomain decides the result without following refersTo. Without a user
        // state, only hidden status items count as muted.
        while (showStatusUpdates || !item.isStatus()) {
            if (userState != null) {
                if (isAuthorMutedOrHidden(item, sectionId)) {
                    return true;
                } else if (item.getPrimaryItem() != item && isAuthorMutedOrHidden(item.getPrimaryItem(), sectionId)) {
                    return true;
                } else if (item.getOriginal() != item && isAuthorMutedOrHidden(item.getOriginal(), sectionId)) {
                    return true;
                } else if (item.sourceDomain != null && userState.state != null && userState.state.data != null) {
                    return userState.state.data.mutedSourceDomains.contains(item.sourceDomain);
                } else if (item.refersTo != null) {
                    item = item.refersTo;
                    continue;
                }
            }
            return false;
        }
        return true;
    }

    private boolean isAuthorMutedOrHidden(FeedItem item, String sectionId) {
        // A pooled instance is borrowed, filled with this item's author fields and returned to the
        // pool after the check.
        UserState.MutedAuthor author = mutedAuthorPool.remove(UserState.MutedAuthor.class, UserState.MutedAuthor.class);
        if (author == null) {
            author = new UserState.MutedAuthor();
        }
        author.authorID = item.userid;
        author.authorUsername = item.authorUsername;
        author.authorDisplayName = item.authorDisplayName;
        author.serviceName = item.service;
        // An item also counts as hidden when its sourceURL was hidden through hideSourceUrl.
        boolean result = userState.isAuthorMuted(author, sectionId) || (item.sourceURL != null && userState.isHiddenURL(item.sourceURL));
        mutedAuthorPool.add(UserState.MutedAuthor.class, author);
        return result;
    }

    public final void hideSourceUrl(final FeedItem item) {
        // Items without a sourceURL are ignored; otherwise the URL is added to the state's hidden
        // list and synced, if a state exists.
        final String sourceUrl = item.sourceURL;
        if (sourceUrl != null) {
            trySyncUserState(new Finishable() {
                public boolean isFinished() {
                    // Hide this url
                    if (hasUserState()) {
                        userState.addHiddenURL(sourceUrl);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private void resetTocItems() {
        // Calls pickTocItem(null) on each section; both mute paths call this.
        for (Section section : sections) {
            section.pickTocItem(null);
        }
    }

    public final UserState getUserStateCopy() {
        return new UserState(userState);
    }

    public final ConfigService getLoggedInService() {
        // Returns the first configured service, in the manager's order, that has an account; null
        // without a user state.
        if (userState != null) {
            for (ConfigService service : flipboardManager.services) {
                if (getAccountByService(service.id) != null) {
                    return service;
                }
            }
        }
        return null;
    }

    public final String getLoggedInServiceId() {
        ConfigService service = getLoggedInService();
        return service == null ? null : service.id;
    }

    public final List<String> getBugReportEmails() {
        // Null without a user state.
        return userState != null ? userState.state.data.emailAddressesForBugReporting : null;
    }

    /** Gets the user's subscription state for the service. */
    public final String getSubscriptionState(String serviceId) {
        // Only server-provided subscription services get a value; others give null. Example: an
        // account with a paid subscription and full access gives "subscribed", a paid one without
        // full access "needsUpgrade", and no paid subscription or no account "needsSubscription".
        String result = null;
        ConfigService service = FlipboardManager.instance.getConfigService(serviceId);
        if (service.fromServer && service.isSubscriptionService) {
            Account account = getAccountByService(service.id);
            if (account != null) {
                if (account.hasPaidSubscription()) {
                    result = account.hasFullAccess() ? "subscribed" : "needsUpgrade";
                } else {
                    result = "needsSubscription";
                }
            } else {
                result = "needsSubscription";
            }
        }
        return result;
    }

    /** Gets the user's entitlement state for the service. */
    public final String getEntitlementState(String serviceId) {
        // Full access takes precedence over a paid subscription; an account with neither is
        // "authenticated", and no account is "unauthenticated".
        Account account = getAccountByService(serviceId);
        String result;
        if (account != null) {
            if (account.hasFullAccess()) {
                result = "entitled";
            } else if (account.hasPaidSubscription()) {
                result = "subscribed";
            } else {
                result = "authenticated";
            }
        } else {
            result = "unauthenticated";
        }
        return result;
    }

    /** Gets the user's subscription level for the service. */
    public final String getSubscriptionLevel(String serviceId) {
        // Null without an account or without a level.
        String result = null;
        Account account = getAccountByService(serviceId);
        if (account != null) {
            if (account.userService.subscriptionLevel != null) {
                result = account.userService.subscriptionLevel;
            }
        }
        return result;
    }

    /**
     * Clear the contents of all sections.
     */
    public final void clearSectionItems() {
        // The same empty list is given to every section, along with a null toc item and a cleared
        // cache.
        List<FeedItem> noItems = new ArrayList<>(0);
        for (Section section : sections) {
            section.setTocItem(null);
            section.setItems(noItems);
            SectionItemCache.clearItems(section);
        }
    }

    /**
     * Loads only the first section with no toc item, then stops.
     */
    public final void refreshFirstEmptySection() {
        for (Section section : sections) {
            if (section.tocItem == null) {
                section.loadItemsWithCallback(true, null, null);
                return;
            }
        }
    }

    public final List<Magazine> getMagazines() {
        // Not loaded and logged in: a fetch starts and an empty list is returned for now. Not
        // loaded and not logged in: null is returned.
        if (magazines == null && isValidUser()) {
            fetchMagazines();
            return Collections.emptyList();
        }
        return magazines;
    }

    public final List<Magazine> getAllMagazines() {
        // Own magazines first, then contributor ones, in a new list; either source may be null.
        List<Magazine> allMagazines = new ArrayList<>();
        if (magazines != null) {
            allMagazines.addAll(magazines);
        }
        if (contributorMagazines != null) {
            allMagazines.addAll(contributorMagazines);
        }
        return allMagazines;
    }

    public final void setMagazines(List<Magazine> magazines) {
        // Null is ignored, so this never clears the list.
        if (magazines != null) {
            this.magazines = magazines;
        }
    }

    final void loadMagazines() {
        // Both lists are passed empty to LoadMagazinesTask in one magazines transaction and
        // assigned to the fields only afterwards.
        ArrayList<Magazine> magazines = new ArrayList<>();
        ArrayList<Magazine> contributorMagazines = new ArrayList<>();
        flipboardManager.runInTransaction("magazines", new LoadMagazinesTask(this, contributorMagazines, magazines));
        this.magazines = magazines;
        this.contributorMagazines = contributorMagazines;
        log.info("Loaded " + this.magazines.size() + " magazines and " + this.contributorMagazines.size() + " contributor magazines from database");
    }

    public final void fetchMagazines() {
        log.debug("trying to fetch magazines, already fetching %s", magazineFetchState);
        // compareAndSet lets only the call that finds 0 start the two requests; while the state is
        // not 0, further calls only log.
        if (isValidUser() && magazineFetchState.compareAndSet(0, 2)) {
            ApiService.getClient().getUserMagazines(FlipboardManager.instance.currentUser.userId)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new FetchMagazinesSubscriber(this));

            // get my contributor magazines
            ApiService.getClient().getContributorMagazines(FlipboardManager.instance.currentUser.userId)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new FetchContributorMagazinesSubscriber(this));
        }
    }

    /**
     * stackOnTop puts the given magazines in front of the current list, creating it if needed, and
     * sends no message; otherwise the list is replaced and MAGAZINES_CHANGED is sent on the main
     * thread. Both paths write through SaveMagazinesTask.
     */
    public final void saveMagazines(List<Magazine> magazines, boolean stackOnTop) {
        {
            log.debug("downloaded magazines: success of %d", magazines.size());
            if (stackOnTop) {
                if (this.magazines == null) { // maybe member magazines takes longer time, force set magazines as an empty array
                    this.magazines = new ArrayList<>();
                }
                this.magazines.addAll(0, magazines);
            } else {
                this.magazines = magazines;
            }
            flipboardManager.runInTransaction("magazines", new SaveMagazinesTask(this, stackOnTop, magazines));

            // listeners are notified on the main thread
            FlipboardManager.instance.runOnMainThread(() -> {
                if (!stackOnTop) {
                    messageBus.emit(new UserMessageEvent(User.Message.MAGAZINES_CHANGED, User.this, null, null));
                    notifyObservers(User.Message.MAGAZINES_CHANGED, null);
                }
            });
        }
    }

    public final FLObject getPushNotificationSettings() {
        return userState == null ? null : userState.getPushNotificationSettings();
    }

    public final void updatePushNotificationSettings(final FLObject settings) {
        // The Finishable returns true even without a state, so the sync goes ahead though nothing
        // changed.
        trySyncUserState(new Finishable() {
            public boolean isFinished() {
                if (hasUserState()) {
                    userState.setPushNotificationSettings(settings);
                }
                return true;
            }
        });
    }

    /** Returns true if the user hasn't logged out or not been created yet. */
    public final boolean isValidUser() {
        // Like hasUserId, but also false for a null id.
        return userId != null && !userId.equals("0");
    }

    /** Returns true unless this is the first launch. */
    public static boolean isNotOfflineMode() {
        return !FlipboardManager.instance.isFirstLaunch();
    }

    public final void logSections() {
        Log.main.info("%d sections", sections.size());
        for (Section section : sections) {
            Log.main.info("%s", section);
        }
        Log.main.warn("------------");
    }

    @Override
    public final String toString() {
        return Format.format("User[uid=%s: %d sections, %d accounts]", userId, sections.size(), accountsByService.size());
    }

    public final String toDebugString() {
        return Format.format("User[uid=%s: %d sections, %d accounts]\n\naccounts=%s\n",
                userId, sections.size(), accountsByService.size(), accountsByService);
    }

    /** Returns the list of all user's services. */
    public final String getServiceNames() {
        // Joins account service names with ", " in map order. Example: accounts for services a and
        // b give "a, b"; no accounts give an empty string.
        String result = "";
        if (accountsByService != null && !accountsByService.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (Iterator<Account> i = accountsByService.values().iterator(); i.hasNext(); ) {
                Account value = i.next();
                builder.append(value.getService());
                if (i.hasNext()) {
                    builder.append(", ");
                }
            }
            result = builder.toString();
        }
        return result;
    }

    /** Whether the user has ever removed a section. */
    public static boolean hasRemovedSection() {
        // Set by removeSectionAndSave once a removal is accepted.
        return FlipboardManager.instance.preferences.getBoolean("user_has_removed_section", false);
    }

    public final Magazine getMagazineByRemoteId(String remoteId) {
        // Own magazines are searched before contributor ones; the first match wins.
        List<Magazine> allMagazines = getAllMagazines();
        for (Magazine magazine : allMagazines) {
            if (magazine.remoteid.equals(remoteId)) {
                return magazine;
            }
        }
        return null;
    }

    public final boolean isSectionLinkFollowed(FeedSectionLink sectionLink) {
        // Uses findSection, so the link id matches with or without the auth/ prefix.
        Section section = findSection(sectionLink.remoteid);
        return section != null && section.isFollowing();
    }

    /**
     * Kinds of change announced to observers; SYNC_FAILED and SYNC_SUCCEEDED also end addListener
     * registrations.
     */
    public enum Message {
        SECTION_ADDED,
        SECTION_REMOVED,
        SECTIONS_CHANGED,
        SYNC_STARTED,
        SYNC_FAILED,
        SYNC_SUCCEEDED,
        ACCOUNT_ADDED,
        ACCOUNT_REMOVED,
        MAGAZINES_CHANGED,
        MUTED_AUTHORS_CHANGED,
        UNREAD_NOTIFICATIONS_UPDATED,
        FOLLOWING_CHANGED,
        META_MODIFIED;
    }
}
