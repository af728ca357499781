/*
 * Models one content feed: its descriptor (tocSection), stored metadata (meta), loaded items,
 * sidebar groups and the item chosen to represent it (tocItem). Constructors build the descriptor
 * from links, topics, services, accounts, single items or a database row. Loads go through
 * FeedUpdateTask, or through SectionItemCache and the sidebar cache when items or sidebar are
 * null. Sidebar pieces arrive through handleSidebar and are merged until an "EOS" item closes the
 * batch. setModified feeds a debounced stream, and save writes the meta and the items only when
 * their dirty flags are set.
 */
package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import flipboard.activities.SectionActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.section.CoverUtils;
import flipboard.io.CachedItemsLoader;
import flipboard.io.CachedSidebarGroupsLoader;
import flipboard.io.NetworkManager;
import flipboard.io.SectionItemCache;
import flipboard.json.JsonBean;
import flipboard.json.JsonUtils;
import flipboard.model.Commentary;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemSection;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.FirstRunSection;
import flipboard.model.Image;
import flipboard.model.SearchResultItem;
import flipboard.model.SectionListItem;
import flipboard.model.SidebarGroup;
import flipboard.model.TocSection;
import flipboard.model.TopicInfo;
import flipboard.model.UserService;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observable;
import flipboard.toolbox.rx.StateSubject;
import flipboard.util.Callback;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class Section extends Observable<Section, Section.Message, Object> implements StoredObject {
    static final Log log = Log.get("section");

    public static String highDensityMode = "highDensity";
    public static String lowDensityMode = "lowDensity";
    public static String smartDensityMode = "smartDensity";
    /**
     * Not read or written by any method of this class.
     */
    public final AtomicBoolean loadingFlag = new AtomicBoolean();
    public final StateSubject<SectionMessageEvent, Section.SectionMessage> sectionMessages =
        new StateSubject<SectionMessageEvent, Section.SectionMessage>();
    public final StateSubject<SectionItemEvent, Section.SectionItemMessage> itemMessages =
        new StateSubject<SectionItemEvent, Section.SectionItemMessage>();
    public int numericId;
    public String currentKey;
    public FeedItem tocItem;
    public FeedItem sectionCoverItem;
    public FeedItem firstItem;
    public FeedItem profileCarouselItem;
    public String pagingKey;
    public TocSection tocSection;
    /**
     * Set only through setInProgress; while true, reset and clearItems leave the items alone.
     */
    public AtomicBoolean inProgress;
    public boolean localOnly;
    /** False for a section opened from elsewhere that the content guide does not list. */
    public boolean showInContentDrawer = true;
    /**
     * Set by setTocPickRequested; isPickPending stops reporting a missing toc item once it is
     * true.
     */
    boolean tocPickRequested;
    public boolean paused;
    public boolean enabled = true;
    public boolean isGoogleReader;
    public long timestamp;
    public int pageIndex;
    public List<FeedItem> items;
    /**
     * Starts as an empty list rather than null, so observeSidebar goes to the sidebar cache only
     * after reset has set this to null.
     */
    public List<SidebarGroup> sidebarGroups = new ArrayList<SidebarGroup>(4);
    public List<Commentary> comments;
    public boolean refreshing;
    /**
     * Set when an END_UPDATE has to wait for the sidebar; handleSidebar sends it once an "EOS"
     * item arrives with a listener.
     */
    public boolean endPending;
    public boolean endReached;
    public String info;
    public String headline;
    public String subtitle;
    /**
     * The ad and the section that led here, for the usage events of this section's items.
     */
    public int adId;
    public String adType;
    public String referringSectionId;
    public long fetchTime;
    public long version;
    public int position;
    public boolean suspended;
    public boolean allSameAuthor;
    /**
     * When true, reset keeps the items loaded.
     */
    boolean keepItems;
    /**
     * True for the two item-based constructors, which also make the section local-only; reset
     * clears it when it drops the items.
     */
    boolean singleItem;
    public boolean sidebarComplete;
    /**
     * Sidebar "group" items whose groupId matched no group when they arrived, held until "EOS"
     * retries them.
     */
    private List<FeedItem> sidebarItems;
    private User user;
    /**
     * Time of the last touch; touch is its only writer in this class.
     */
    private long lastTouchedMillis;
    /**
     * Set by touch and cleared by save, which writes the items to SectionItemCache while it is
     * true.
     */
    private boolean tocDirty;
    /**
     * Items replaced by setItems, kept so findItem can still resolve ids of items no longer in the
     * list.
     */
    private Set<FeedItem> pendingItems;
    public Section.Meta meta;

    /**
     * Messages the section sends its observers. An end message closes an update.
     */
    public enum Message {
        IN_PROGRESS(false),
        NEW_TOC_ITEM(false),
        NEW_COVER_ITEM(false),
        NEW_SIDEBAR_DATA(false),
        ACCEPT_INVITE(false),
        CONTRIBUTORS_CHANGED(false),
        MAGAZINE_CONTENT_INFO(false),
        MAGAZINE_COUNT_UPDATED(false),
        /**
         * Three constants are end messages: RELOGIN, EXCEPTION and END_UPDATE; the rest report
         * progress within an update.
         */
        RELOGIN(true),
        EXCEPTION(true),
        END_UPDATE(true);

        public final boolean isEndMessage;

        Message(boolean isEndMessage) {
            this.isEndMessage = isEndMessage;
        }
    }

    public enum SectionMessage {
        META_MODIFIED,
        CONTRIBUTORS_UPDATED
    }

    public enum SectionItemMessage {
        NEW_ITEM,
        REFRESH_ENDED
    }

    public enum MagazineVisibility {
        publicMagazine,
        privateMagazine
    }

    /**
     * What the server tells about the section beyond its items; stored with the section.
     */
    public static class Meta extends JsonBean {
        public String partnerId;
        public boolean isPlaceHolder;
        public FeedSectionLink profileSectionLink;
        public MagazineVisibility magazineVisibility;
        public boolean magazineContributorsCanInviteOthers;
        public String magazineTarget;
        public String campaignTarget;
        public String ecommerceCheckoutURL;
        public boolean shouldWaitForSidebar;
        public String noItemsText;
        public Image mastheadLogoLight;
        public Image mastheadLogoDark;
        /** Set when the meta changed and must be written. */
        public transient boolean modified;
    }

    /**
     * Gives package code access to the private setter, which maps a null service to "flipboard".
     */
    static void setService(Section section, String service) {
        section.setService(service);
    }

    /**
     * Always returns true, so the call can sit inside a boolean expression.
     */
    static boolean setTocPickRequested(Section section) {
        section.tocPickRequested = true;
        return true;
    }

    /**
     * Initializes a Section with default values.
     */
    public Section(TocSection info) {
        // A null descriptor is replaced by an empty one, so tocSection is never null after
        // construction.
        if (info == null) {
            info = new TocSection();
        }
        tocSection = info;
        inProgress = new AtomicBoolean();
        meta = new Section.Meta();
        // Without a service, the remote id stands in for it; the other constructors then overwrite
        // both.
        if (tocSection.service == null) {
            tocSection.service = tocSection.remoteid;
        }
        isGoogleReader = tocSection.service != null && tocSection.service.equals("googlereader");
        // Bursts of META_MODIFIED events, one per setModified call, reach SectionClosure only
        // after a one-second pause with no new event, and on an I/O thread. Ten quick setModified
        // calls therefore lead to one delivery.
        sectionMessages.observeOnly(new Section.SectionMessage[]{Section.SectionMessage.META_MODIFIED})
                .debounce(1000L, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .subscribe(new SectionClosure(this));
    }

    /**
     * The section's own prominence override wins; otherwise the value comes from a copy of the
     * current user's state.
     */
    public final String getProminenceOverrideType() {
        String prominenceOverrideType = tocSection.prominenceOverrideType;
        if (prominenceOverrideType == null) {
            prominenceOverrideType = FlipboardManager.instance.currentUser.getUserStateCopy().state.data.prominenceOverrideType;
        }
        return prominenceOverrideType;
    }

    /**
     * Creates a section from its remote id, title, service and image.
     */
    public Section(String id, String title, String service, String imageURL, boolean priv) {
        this((TocSection) null);
        tocSection.remoteid = id;
        // The same title fills both title and sectionTitle, and getTitle prefers sectionTitle.
        tocSection.title = tocSection.sectionTitle = title;
        tocSection.setImage(imageURL);
        tocSection._private = priv;
        setService(service);
    }

    /**
     * Creates a section from a SearchResultItem.
     */
    public Section(SearchResultItem item) {
        this((TocSection) null);
        tocSection.remoteid = String.valueOf(item.remoteid);
        tocSection.title = item.title;
        tocSection.sectionTitle = item.title;
        tocSection.description = item.description;
        tocSection.setImage(item.imageURL);
        tocSection.service = item.service;
    }

    /**
     * Creates a section from a permanent section object.
     */
    private Section(ContentDrawerListItemSection si) {
        this((TocSection) null);
        tocSection.remoteid = String.valueOf(si.remoteid);
        tocSection.unreadRemoteid = si.unreadRemoteid;
        tocSection.description = si.description;
        tocSection.title = si.title;
        // The section title falls back to the plain title when the source item has none.
        tocSection.sectionTitle = si.sectionTitle != null ? si.sectionTitle : tocSection.title;
        tocSection.setImage(si.imageURL);
        tocSection._private = si._private;
        tocSection.showLogotypeImage = si.showLogotypeImage;
        tocSection.enumerated = si.enumerated;
        setService(si.service);
    }

    public Section(FeedSectionLink link) {
        this((TocSection) null);
        Log.main.debug("starting section with link %s", link);
        tocSection.remoteid = link.remoteid;
        tocSection.title = tocSection.sectionTitle = link.title;
        tocSection.setImage(link.getImage());
        tocSection._private = link._private;
        tocSection.isFollowingAuthor = link.isFollowingAuthor;
        tocSection.userid = link.userID;
        tocSection.description = link.description;
        tocSection.feedType = link.feedType;
        // Unlike the search and content-drawer constructors, link, topic and first-run sections
        // mark their meta modified, which also emits META_MODIFIED.
        setModified();
        setService(link.service);
    }

    public Section(TopicInfo info) {
        this((TocSection) null);
        Log.main.debug("starting section with topic %s", info);
        tocSection.remoteid = info.remoteid;
        tocSection.title = tocSection.sectionTitle = info.title;
        tocSection.feedType = info.feedType;
        setModified();
        setService(info.service);
    }

    /**
     * Creates a section from a first run section.
     */
    public Section(FirstRunSection section, String tocTitle) {
        this((TocSection) null);
        tocSection.remoteid = section.remoteid;
        tocSection.title = tocSection.sectionTitle = tocTitle;
        tocSection.setImage(section.imageURL);
        tocSection.service = "flipboard";
        tocSection.description = section.description;
        tocSection._private = false;
        tocSection.feedType = section.feedType;
        setModified();
    }

    /**
     * Creates a section from a service.
     */
    public Section(UserService service) {
        this((TocSection) null);
        // The service name is both remote id and service, and the title is the name of the
        // matching configured service.
        tocSection.remoteid = tocSection.service = service.service;
        tocSection.title = tocSection.sectionTitle = FlipboardManager.instance.getConfigService(String.valueOf(service.service)).getName();
        tocSection.setImage(service.getProfileImage());
        tocSection._private = true;
        setService(service.service);
    }

    /**
     * Creates a section from a config section, defaulting the service to flipboard.
     */
    private Section(ConfigSection si) {
        // The cast selects the content-drawer constructor, which copies the shared fields.
        this((ContentDrawerListItemSection) si);
        if (tocSection.service == null) {
            tocSection.service = "flipboard";
        }
    }

    public Section(Account account) {
        this((TocSection) null);
        UserService profileService = account.userService;
        if (profileService != null) {
            // The remote id is the profile section's id when there is one, and otherwise the
            // service name.
            tocSection.remoteid = profileService.profileSection != null ? profileService.profileSection.remoteid : profileService.service;
            tocSection.title = account.getName();
            tocSection.setImage(profileService.getProfileImage());
            tocSection._private = true;
        } else {
            // Without a user service the account has no service, name or image to give the section.
            tocSection._private = true;
        }
    }

    /**
     * Create a section for a single item that is being viewed on its own, without going back to the TOC.
     */
    public Section(FeedItem singleItem) {
        // The chained constructor makes the section private and uses the item's id as remote id.
        // localOnly then stops loadItemsWithCallback and loadPageWithKey from asking the server.
        this(singleItem.id, null, singleItem.service, null, true);
        items = new ArrayList<FeedItem>();
        items.add(singleItem);
        this.singleItem = true;
        localOnly = true;
    }

    /**
     * Create a section from the child items of a group item.
     */
    public Section(FeedItem singleItem, FeedItem otherItem) {
        // The title and service come from the group item, and the image from the second item's
        // author image when it has one.
        this(singleItem.id, singleItem.title, singleItem.service, otherItem.authorImage != null ? otherItem.authorImage.getImage() : null, false);
        items = new ArrayList<FeedItem>(singleItem.items);
        // Children without a source URL take the group's, so each child still links back.
        for (FeedItem item : items) {
            if (item.sourceURL == null) {
                item.sourceURL = singleItem.sourceURL;
            }
        }
        this.singleItem = true;
        localOnly = true;
    }

    /**
     * Reads the row columns id, descriptor, tocItem, pos and metaData; every blob column may be
     * missing.
     */
    public Section(DatabaseHandler row) {
        this((TocSection) null);

        boolean fromSectionSyc = false;
        numericId = row.getInt("id");
        byte[] data = row.getBlob("descriptor");
        // The assignment records whether a descriptor blob was present; a blob that does not parse
        // keeps the empty descriptor.
        if (fromSectionSyc = data != null) {
            TocSection section = JsonUtils.fromJson(data, TocSection.class);
            if (section != null) {
                tocSection = section;
            }
            if (tocSection.sectionTitle == null) {
                tocSection.sectionTitle = tocSection.title;
            }
            setService(tocSection.service);
        }

        data = row.getBlob("tocItem");
        if (data != null) {
            setTocItem(JsonUtils.fromJson(data, FeedItem.class));
        }
        // A descriptor without a remote id uses the service as remote id, as the TocSection
        // constructor does.
        if (tocSection.remoteid == null) {
            tocSection.remoteid = tocSection.service;
        }

        position = row.getInt("pos");
        data = row.getBlob("metaData");
        if (data != null) {
            // If the meta blob does not parse, meta may become null; getMeta below creates a fresh
            // one in that case.
            meta = JsonUtils.fromJson(data, Section.Meta.class);
        }

        // A row without a descriptor marks the meta modified, so the next save writes the section
        // again.
        if (!fromSectionSyc) {
            // no stored descriptor: mark the section so it gets written on next DB write
            getMeta().modified = true;
        }
    }

    /**
     * Lazily replaces a null meta with an empty one; direct reads of meta elsewhere in this class
     * do not do this.
     */
    public final Section.Meta getMeta() {
        if (meta == null) {
            meta = new Section.Meta();
        }
        return meta;
    }

    public final String getService() {
        return tocSection.service;
    }

    private void setService(String service) {
        // A null service becomes "flipboard". The Google Reader flag is computed from the
        // argument, so null gives false.
        tocSection.service = service != null ? service : "flipboard";
        isGoogleReader = service != null && service.equals("googlereader");
    }

    public final String getFeedType() {
        return tocSection.feedType;
    }

    /**
     * Cover stories use a localized fixed name; otherwise sectionTitle, then title, and null when
     * both are missing.
     */
    public final String getTitle() {
        String title = null;
        if (isCoverStories()) {
            title = FlipboardApplication.instance.getResources().getString(flipboard.app.R.string.cover_stories_section_name);
        } else if (tocSection.sectionTitle != null) {
            title = tocSection.sectionTitle;
        } else if (tocSection.title != null) {
            title = tocSection.title;
        }
        return title;
    }

    public final String getImage() {
        return tocSection.getImage();
    }

    public final boolean isPublicMagazine() {
        // A magazine with no visibility set counts as public.
        return meta.magazineVisibility == null || meta.magazineVisibility == Section.MagazineVisibility.publicMagazine;
    }

    public final boolean matchesKey(String key) {
        // The key must not be null; a null currentKey simply never matches.
        return key.equals(currentKey);
    }

    public final String getRemoteid() {
        return tocSection.remoteid;
    }

    /**
     * A group with children is replaced by its first child, repeatedly. A group G with children
     * [H, X], where H is a group with children [A], ends as A. An empty or childless group stays
     * as is.
     */
    public final void setTocItem(FeedItem tocItem) {
        this.tocItem = tocItem;
        // Unpack group items down to their first child.
        while (tocItem != null && tocItem.isGroup() && tocItem.items != null && !tocItem.items.isEmpty()) {
            tocItem = tocItem.items.get(0);
            this.tocItem = tocItem;
        }
    }

    /**
     * Returns true if a toc item still has to be picked for this section.
     */
    public final boolean isPickPending() {
        // True once the end is reached, or while there is no toc item and no pick has been
        // requested.
        return endReached || tocItem == null && !tocPickRequested;
    }

    /**
     * A private section of a service the user has no account for is not shown, as when the user's
     * sections are loaded.
     */
    public final boolean isHidden() {
        // Placeholder sections are never hidden; other sections are hidden only when they are
        // private and the user has no account for their service.
        return !meta.isPlaceHolder && tocSection._private && !FlipboardManager.instance.currentUser.hasAccountForService(tocSection.service);
    }

    public final void setPlaceHolder(boolean isPlaceHolder) {
        if (meta.isPlaceHolder != isPlaceHolder) {
            meta.isPlaceHolder = isPlaceHolder;
            setModified();
        }
    }

    /**
     * Acts only on a change; turning refreshing off also sets endReached, which makes
     * isPickPending true.
     */
    public final void setRefreshing(boolean refreshing) {
        if (this.refreshing != refreshing) {
            if (!refreshing) {
                endReached = true;
            }
            this.refreshing = refreshing;
        }
    }

    /**
     * Loaded items are emitted at once on the subscriber's thread. Otherwise the cache read runs
     * on an I/O thread and SectionClosure2 on a computation thread, and the result arrives on the
     * main thread.
     */
    public final rx.Observable<List<FeedItem>> observeItems() {
        if (items != null) {
            // If items have already been loaded, return them immediately
            return rx.Observable.just(items);
        } else {
            // Load the items on a background thread and deliver them on the main thread
            return rx.Observable.from(new Section[]{this})
                    .subscribeOn(Schedulers.io())
                    .map(new CachedItemsLoader())
                    .observeOn(Schedulers.computation())
                    .map(new SectionClosure2(this))
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }


    /**
     * SectionClosure4 comes after observeOn, so it runs on the main thread together with the
     * result.
     */
    public final rx.Observable<List<SidebarGroup>> observeSidebar() {
        if (sidebarGroups == null) {
            // Load the sidebar on a background thread and deliver it on the main thread
            return rx.Observable.from(new Section[]{this})
                    .map(new CachedSidebarGroupsLoader())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new SectionClosure4(this));
        } else {
            // If sidebar has already been loaded, return them immediately
            return rx.Observable.just(sidebarGroups)
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    public final boolean isFromItem() {
        return singleItem || suspended;
    }

    public final boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    /**
     * A lone section cover does not count: [cover] gives false, while [cover, story] gives true.
     */
    public final boolean hasVisibleItems() {
        if (items == null || items.isEmpty()) {
            return false;
        }
        List<FeedItem> items = this.items;
        FeedItem firstItem = items.get(0);
        return !firstItem.isSectionCover() || items.size() > 1;
    }

    /**
     * The old items move to the pending set first, so findItem still resolves their ids. The new
     * list is copied into a CopyOnWriteArrayList, so iterating it while it is changed does not
     * throw, and the cover and carousel are then derived again.
     */
    public final void setItems(List<FeedItem> newItems) {
        addPendingItems(items);
        items = newItems != null ? new CopyOnWriteArrayList<FeedItem>(newItems) : null;
        updateDerivedState();
    }

    /**
     * Builds a new set from the old pending items plus the new ones and swaps the reference, so a
     * loop already running over the old set is not disturbed. Null or empty input changes nothing.
     */
    public final synchronized void addPendingItems(List<FeedItem> newPending) {
        if (newPending == null || newPending.isEmpty()) {
            return;
        }
        Set<FeedItem> set = new HashSet<FeedItem>();
        if (pendingItems != null) {
            set.addAll(pendingItems);
        }
        set.addAll(newPending);
        pendingItems = set;
    }

    /**
     * Gets the current list of items. If items were previously cleared then it
     * loads them from the item cache.
     */
    public final List<FeedItem> getItems() {
        if (items == null) {
            // A section whose items were dropped reloads them from the item cache. Sidebar items
            // among them are replayed with no listener, so no END_UPDATE is sent from here.
            this.items = SectionItemCache.getItemsForSection(this);

            for (FeedItem item : this.items) {
                if (item.isSidebar()) {
                    handleSidebar(item, null);
                }
            }

            if (tocItem == null) {
                pickTocItem(null);
            }
        }

        return items;
    }

    /**
     * The pending set and sidebar are always dropped. Items stay while keepItems or inProgress is
     * set, or for cover stories with no paging key.
     */
    public final void reset() {
        pendingItems = null;
        sidebarGroups = null;

        if (!keepItems && !inProgress.get() && (!isCoverStories() || pagingKey != null)) {
            if (items != null) {
                // about to nuke items, so save first
                save();
                setItems(null);
                singleItem = false;
            }
        }
    }

    /**
     * The current list is searched before the pending set, so a match in the current items wins
     * over a pending item with the same id.
     */
    public final FeedItem findItem(String id) {
        FeedItem current = null;
        // search current items
        for (FeedItem item : getItems()) {
            current = findItemIn(item, id);
            if (current != null) {
                break;
            }
        }
        // search items that are pending addition
        if (current == null && pendingItems != null) {
            for (FeedItem item : pendingItems) {
                current = findItemIn(item, id);
                if (current != null) {
                    break;
                }
            }
        }
        return current;
    }

    /**
     * For a non-group item, the item's id is checked first, then its primary item's, then that
     * item's original's, then its direct children's. For activity items with no match, the search
     * moves to the item they refer to. Groups are searched by their own id and then recursively
     * through their children.
     */
    private FeedItem findItemIn(FeedItem current, String id) {
        FeedItem item = null;

        // Search contained items, if item is not a group up the reference chain
        while (!current.isGroup()) {
            if (current.id != null && current.id.equals(id)) {
                item = current;
                return item;
            } else if (current.getPrimaryItem().id != null && current.getPrimaryItem().id.equals(id)) {
                item = current.getPrimaryItem();
                return item;
            } else if (current.getPrimaryItem().getOriginal().id != null && current.getPrimaryItem().getOriginal().id.equals(id)) {
                item = current.getPrimaryItem().getOriginal();
                return item;
            } else if (current.items != null && !current.items.isEmpty()) {
                for (FeedItem child : current.items) {
                    if (child.id != null && child.id.equals(id)) {
                        item = child;
                        break;
                    }
                }
                return item;
            }

            // A non-activity item that matched nothing ends the search here with null.
            if (!current.isActivityItem()) {
                return item;
            }
            // fall through and ask parent.  There was no match, but
            // maybe a entry in a parent stack will find a match.
            current = current.refersTo;
        }
        if (current.id != null && current.id.equals(id)) {
            // the item is the target item
            item = current;
        } else if (current.items == null) {
            return item;
        } else {
            boolean debug = FlipboardManager.instance.isDebug;
            // search children
            for (FeedItem child : current.items) {
                if (debug || child != null) {
                    item = findItemIn(child, id);
                    if (item != null) {
                        break;
                    }
                }
            }
        }
        return item;
    }

    /**
     * Does nothing while an update is in progress. A null item list stays null, so getItems will
     * reload it from the cache, which is cleared right after.
     */
    public final void clearItems() {
        if (!inProgress.get()) {
            if (items != null) {
                items = new ArrayList<FeedItem>();
            }
            sectionCoverItem = null;
            profileCarouselItem = null;
            sidebarGroups = new ArrayList<SidebarGroup>(4);
            // With the list now empty, this clears the toc item and sends NEW_TOC_ITEM with null
            // if there was one.
            pickTocItem(null);
            SectionItemCache.clearItems(this);
        }
    }

    @Override
    public final int getId() {
        return numericId;
    }

    @Override
    public final String getKey() {
        return "sections";
    }

    /**
     * The first lookup is kept for the life of the section.
     */
    final User getUser() {
        // Cache the current user lookup.
        if (user == null) {
            user = FlipboardManager.instance.currentUser;
        }
        return user;
    }

    public final boolean isFollowing() {
        // A nonzero numericId means the section was read from a stored row.
        return numericId != 0 || tocSection.isFollowingAuthor;
    }

    public final boolean isBlocked() {
        return isProfile() && tocSection.isBlockingAuthor;
    }

    /**
     * True only when the remote id equals "auth/flipboard/coverstories"; for any other id the
     * second check is false as well.
     */
    public final boolean isCoverStories() {
        if (!"auth/flipboard/coverstories".equals(tocSection.remoteid)) {
            return "auth/flipboard/coverstories".equals(tocSection.remoteid) && (tocSection.remoteid = "auth/flipboard/coverstories") != null;
        }
        return true;
    }

    /**
     * Does this section correspond to the specified remoteid?
     */
    public final boolean matchesRemoteId(String remoteid) {
        // An id without the "auth/" prefix is also tried with it. "foo/bar" matches a section
        // whose remote id or unread remote id is "auth/foo/bar".
        boolean matches = (remoteid.equals(tocSection.remoteid) || remoteid.equals(tocSection.unreadRemoteid));
        if (!matches && !remoteid.startsWith("auth/")) {
            String remoteidWithAuth = "auth/" + remoteid;
            matches = remoteidWithAuth.equals(tocSection.remoteid) || remoteidWithAuth.equals(tocSection.unreadRemoteid);
        }
        return matches;
    }

    /**
     * True if the section link is the same as the section.
     */
    public final boolean matchesLink(FeedSectionLink link) {
        return link != null && link.remoteid != null && matchesRemoteId(link.remoteid);
    }

    /**
     * Returns true if inProgress changed.
     */
    public final boolean setInProgress(boolean inProgress) {
        boolean changed = false;
        if (this.inProgress.getAndSet(inProgress) != inProgress) {
            notifyObservers(Section.Message.IN_PROGRESS, inProgress);
            changed = true;
        }
        return changed;
    }

    public final Intent createIntent(Context context, String referringPage) {
        Intent intent = null;

        // A remote id that names a configured service the user has no account for opens the login
        // screen instead of the section.
        if (FlipboardManager.instance.hasConfigService(tocSection.remoteid) && getUser().getAccountByService(tocSection.remoteid) == null) {
            intent = new Intent(context, ServiceLoginActivity.class).putExtra("service", tocSection.remoteid);
            intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginTOC");
        } else {
            intent = createSectionIntent(context, tocSection.remoteid, referringPage);
        }
        return intent;
    }

    public static Intent createSectionIntent(Context context, String remoteid, String referringPage) {
        Intent intent = new Intent(context, SectionActivity.class);
        intent.putExtra("sid", remoteid);
        // The source extra is added only when a referring page is given.
        if (referringPage != null) {
            intent.putExtra("source", referringPage);
        }
        return intent;
    }

    /**
     * Helper method to start loading items using a scheduled update task.
     */
    public final boolean loadItems(boolean force) {
        return loadItemsWithCallback(force, null, null);
    }

    /**
     * Returns false when feed updates are frozen, on on-demand mobile data unless forced, for
     * local-only sections, and when the task refuses the section. The callback becomes the task's
     * listener only when one is given.
     */
    public final boolean loadItemsWithCallback(boolean force, Callback<Object> callback, Bundle extras) {
        if (FlipboardManager.instance.isFeedUpdateFrozen()) {
            return false;
        }
        if (!force && NetworkManager.instance.isOnDemandMobile()) {
            return false;
        }
        boolean requestStarted = false;
        // don't attempt to load if the section is local-only
        if (!localOnly) {
            FeedUpdateTask state = FlipboardManager.instance.getFlap().createUpdateTask(getUser(), force);
            if (state.addSection(this, null, extras)) {
                if (callback != null) {
                    state.listener = callback;
                }
                state.enqueue();
                requestStarted = true;
            }
        }
        return requestStarted;
    }

    public final boolean loadCached() {
        return loadPageWithKey(false, null, null);
    }

    public final boolean loadPageWithKey(boolean force, String pageKey, Bundle extras) {
        if (FlipboardManager.instance.isFeedUpdateFrozen()) {
            return false;
        }
        // A suspended or paused section, or one with a paging key set, requests no page.
        if (suspended || paused || pagingKey != null) {
            return false;
        }
        if (!force && NetworkManager.instance.isOnDemandMobile()) {
            return false;
        }

        // don't attempt to load if the section is local-only
        if (!localOnly) {

            FeedUpdateTask state = FlipboardManager.instance.getFlap().createUpdateTask(getUser(), force);
            // Without a key, paging continues from the last item's page key; with no items the key
            // stays null.
            if (pageKey == null) {
                if (items != null && items.size() > 0) {
                    pageKey = items.get(items.size() - 1).getPageKey();
                }
            }
            if (state.addSection(this, pageKey, extras)) {
                state.enqueue();
            }
        }
        // Returns true even when nothing was queued because the section is local-only or the task
        // refused it.
        return true;
    }

    /**
     * Items are tried in list order and the first pickable one becomes the toc item. Without
     * loaded items, SectionClosure5 runs on a background thread instead.
     */
    public final void pickTocItem(final Runnable callbackRunnable) {
        if (items != null) {
            for (final FeedItem item : items) {
                if (pickItem(item, callbackRunnable)) {
                    return;
                }
            }

            // Only a section that had a toc item clears it, touches with tocDirty set, runs the
            // callback and sends NEW_TOC_ITEM with null; with none there is nothing to report.
            if (tocItem != null) {
                // no pickable item left: clear the current toc item
                setTocItem(null);
                touch(true);

                if (callbackRunnable != null) {
                    callbackRunnable.run();
                }
                notifyObservers(Section.Message.NEW_TOC_ITEM, null);
            }
        } else {
            FlipboardManager.instance.runInBackground("Section:pickTOCItem", new SectionClosure5(this, callbackRunnable));
        }
    }

    /**
     * Rejects null, typeless, cover, sidebar, id-less and muted items. For groups it tries the
     * children in order until one is picked. A plain item needs a title or an image.
     */
    final boolean pickItem(FeedItem currentItem, Runnable callbackRunnable) {
        boolean found = false;

        if (currentItem == null || currentItem.type == null || currentItem.isSectionCover() ||
                currentItem.isSidebar() || currentItem.id == null) {
            log.debug("item is not valid for picking as tocItem: %s", currentItem);
        } else if (isMuted(currentItem)) {
            log.debug("not picking item as toc item, is muted: %s", currentItem);
        } else if (currentItem.isGroup()) {
            for (int i = 0, n = currentItem.items.size(); i < n && !found; i++) {
                found = pickItem(currentItem.items.get(i), callbackRunnable);
            }
        } else if (CoverUtils.getItemTitle(currentItem) != null || currentItem.getImageUrl() != null) {
            FeedItem previousItem = tocItem;
            setTocItem(currentItem);

            // Notify only if the toc item changed.
            if (previousItem == null || !previousItem.equals(currentItem)) {
                if (callbackRunnable != null) {
                    callbackRunnable.run();
                }
                log.debug("NEW TOC ITEM for %s: old=%s new=%s", tocSection.remoteid,
                        previousItem == null ? null : previousItem.id, currentItem.id);
                notifyObservers(Section.Message.NEW_TOC_ITEM, tocItem);
                touch(true);
            }

            // Found is true even when the toc item did not change, so the caller stops looking.
            found = true;
        }
        return found;
    }

    public final boolean isSameSection(Section target) {
        String remoteid = tocSection.remoteid;
        String targetRemoteid = target.tocSection.remoteid;
        // Null-safe: two sections without remote ids count as the same.
        return remoteid == null ? targetRemoteid == null : remoteid.equals(targetRemoteid);
    }

    public final boolean isMuted(FeedItem i) {
        return getUser().isItemMuted(i, String.valueOf(tocSection.remoteid));
    }

    /**
     * Any touch also sets or clears tocDirty, so touch(false) cancels a pending item write.
     */
    public final void touch(boolean tocDirty) {
        lastTouchedMillis = System.currentTimeMillis();
        this.tocDirty = tocDirty;
    }

    /**
     * Each flag is cleared right after its write is started, so a second save without new changes
     * writes nothing.
     */
    public final void save() {
        if (meta.modified) {
            log.debug("save section %s", this);
            FlipboardManager.instance.runInBackground("Section:saveChanges", new SectionClosure6(this));
            meta.modified = false;
        }
        if (tocDirty) {
            SectionItemCache.saveItems(this);
            tocDirty = false;
        }
    }

    /**
     * Recomputes the cover item, the carousel item and allSameAuthor from the items.
     */
    private void updateDerivedState() {
        FeedItem firstSectionCover = null;
        allSameAuthor = true;
        if (items != null) {
            String firstTheItemsAuthor = null;

            // The first valid cover item is kept. The author check stops at the first mismatch or
            // missing username: authors [a, a, b] or [a, null] give false, [a, a] gives true.
            for (FeedItem item : items) {
                if (item.isSectionCover() && FeedItemHelper.isValidItem(item)
                        && firstSectionCover == null) {
                    firstSectionCover = item;
                }

                FeedItem itemToCheck = item.getPrimaryItem();
                if (firstTheItemsAuthor == null && itemToCheck.authorUsername != null) {
                    firstTheItemsAuthor = itemToCheck.authorUsername;
                } else if (itemToCheck.authorUsername == null || (!firstTheItemsAuthor.equals(itemToCheck.authorUsername))) {
                    allSameAuthor = false;
                    break;
                }
            }
        }


        // A section with a cover item gets no carousel item.
        if (firstSectionCover != null) {
            // section cover item exists, update and return
            sectionCoverItem = firstSectionCover;
            return;
        }

        if (items == null || !hasProfileSidebar()) {
            return;
        }
        if (!items.isEmpty()) {
            // With items present, the carousel is only added on phones with a filled first sidebar group
            if (!FlipboardApplication.instance.isPhone()) {
                return;
            }
            if (!(sidebarGroups != null && !sidebarGroups.isEmpty()
                    && sidebarGroups.get(0) != null && sidebarGroups.get(0).hasItems())) {
                return;
            }
        }
        // The timestamp suffix gives each new carousel item a different id.
        profileCarouselItem = new FeedItem("synthetic-client-profile-magazine-carousel");
        profileCarouselItem.id = "synthetic-client-profile-magazine-carousel_" +
                System.currentTimeMillis();
        // The carousel item is inserted only into an empty list. With items present it is stored
        // in the field and not added to the list.
        if (items.isEmpty()) {
            items.add(0, profileCarouselItem);
        }
    }

    /**
     * The emitted event goes to the debounced subscription set up in the TocSection constructor.
     */
    public final void setModified() {
        meta.modified = true;
        sectionMessages.emit(new SectionMessageEvent(Section.SectionMessage.META_MODIFIED, this));
    }

    @Override
    public final String toString() {
        return Format.format("Section[id=%d, pos=%d: service=%s, sectionId=%s, remoteId=%s, unreadRemoteId=%s, title=%s, nitems=%d, meta=%s, observers=%s]",
                numericId, position, tocSection.service, tocSection.remoteid, tocSection.remoteid, tocSection.unreadRemoteid,
                getTitle(),
                (items != null ? items.size() : 0), meta, observerCount());
    }

    /**
     * Creates a Section from a given ContentDrawerListItem if it is either a
     * ConfigSection or SectionListItem of type "feed".
     *
     * @param item The item to convert to a Section.
     * @return the Section, or null if the conversion is not valid.
     */
    public static Section fromListItem(ContentDrawerListItem item) {
        // Only config sections and list items of type "feed" convert; any other item, or null,
        // gives null.
        if (item == null) {
            return null;
        }

        if (item.getItemType() == ContentDrawerListItem.ITEM_TYPE_CONFIG_SECTION) {
            return new Section((ConfigSection) item);
        } else if (item.getItemType() == ContentDrawerListItem.ITEM_TYPE_ITEM &&
                ((SectionListItem) item).type.equals("feed")) {
            return new Section((SectionListItem) item);
        } else {
            return null;
        }
    }

    /** Magazines, topics and profiles are what a follow button can follow. */
    public final boolean isFollowable() {
        return isMagazine() || isTopic() || isProfile();
    }

    public final boolean isMagazine() {
        return tocSection.feedType != null && tocSection.feedType.equals("magazine");
    }

    public final boolean isTopic() {
        return tocSection.feedType != null && tocSection.feedType.equals("topic");
    }

    public final String getAuthorName() {
        // The display name wins unless it is null or empty, in which case the username is used.
        return TextUtils.isEmpty(tocSection.authorDisplayName) ? tocSection.authorUsername : tocSection.authorDisplayName;
    }

    public final boolean isProfile() {
        return tocSection.feedType != null && tocSection.feedType.equals("profile");
    }

    public final boolean isOwnProfile() {
        if (isProfile()) {
            String uid = FlipboardManager.instance.currentUser.userId;
            // A user id of "0" counts as no signed-in user, so the section is then never the
            // user's own profile.
            if (uid != null && !uid.equals("0")) {
                return uid.equals(tocSection.userid);
            }
        }
        return false;
    }

    public final boolean isFlipboardProfile() {
        return isProfile() && "flipboard".equals(tocSection.service);
    }

    /**
     * Only Flipboard profiles with magazines enabled qualify. The "privateProfile" key is enough
     * on its own; otherwise a sidebar group needs a render hint with style "profile" and type
     * "pageboxProfile", ignoring case.
     */
    public final boolean hasProfileSidebar() {
        boolean isProfile = false;
        if (isFlipboardProfile() && !FlipboardManager.isMagazineDisabled()) {
            if (matchesKey("privateProfile")) {
                return true;
            } else if (sidebarGroups != null) {
                for (SidebarGroup sidebarGroup : sidebarGroups) {
                    if (sidebarGroup.renderHints == null) {
                        continue;
                    }
                    for (SidebarGroup.RenderHints renderHint : sidebarGroup.renderHints) {
                        if ("profile".equalsIgnoreCase(renderHint.style) && "pageboxProfile".equalsIgnoreCase(renderHint.type)) {
                            isProfile = true;
                            break;
                        }
                    }
                    if (isProfile) {
                        break;
                    }
                }
            }
        }
        return isProfile;
    }

    public final boolean hasSectionCover() {
        return sectionCoverItem != null;
    }

    public final boolean hasCarouselItem() {
        return profileCarouselItem != null;
    }

    /**
     * Does this section belong to the given user?
     */
    public final boolean isOwnedBy(User user) {
        return isUserId(user.userId);
    }

    /**
     * Do the items in this section belong to the given user?
     */
    public final boolean isUserId(String userId) {
        // Null and "0" never match, even when the section's user id is the same value.
        return userId != null && !userId.equals("0") && userId.equals(tocSection.userid);
    }

    /**
     * Three sidebar types are handled. "sidebar" replaces all groups and the profile link. "group"
     * refreshes the group with the same groupId, or is held in sidebarItems when none matches yet.
     * "EOS" closes the batch; other types change nothing.
     */
    final void handleSidebar(FeedItem sidebarItem, SectionUpdateListener listener) {
        if (sidebarItem.sidebarType.equals("sidebar")) {
            sidebarGroups = new ArrayList<SidebarGroup>(sidebarItem.groups);
            meta.profileSectionLink = sidebarItem.profileSectionLink;
            sidebarComplete = false;
        } else if (sidebarItem.sidebarType.equals("group")) {
            SidebarGroup existingSidebar = mergeSidebarGroup(sidebarItem);
            if (existingSidebar == null) {
                if (sidebarItems == null) {
                    sidebarItems = new ArrayList<FeedItem>();
                }
                sidebarItems.add(sidebarItem);
            }
        } else if (sidebarItem.sidebarType.equals("EOS")) {
            // Held groups are merged once more, now that a full "sidebar" item may have supplied
            // their targets; any still without a match are dropped.
            if (sidebarItems != null) {
                // retry the groups that had no matching sidebar group when they arrived
                for (FeedItem tsi : sidebarItems) {
                    mergeSidebarGroup(tsi);
                }
            }
            sidebarItems = null;

            // update modified
            meta.modified = true;
            setModified();
            notifyObservers(Section.Message.NEW_SIDEBAR_DATA, null);

            sidebarComplete = true;
            // The deferred end message goes out only when a listener can supply the summary.
            if (endPending && listener != null) {
                endPending = false;
                notifyObservers(Section.Message.END_UPDATE, listener.getSummary());
            }

            // save the sidebar to disk
            SectionItemCache.trace("ItemCache:saveSidebarToDisk");
            // The sidebar cache is keyed by remote id, so a section without one is not cached.
            if (this != null && this.tocSection.remoteid != null) {
                SectionItemCache.getSidebarCache().put(tocSection.remoteid, sidebarGroups);
            }
        }
    }

    /**
     * Returns the first group with the item's groupId after replacing its items, or null when
     * there are no groups or none matches. The impression value is replaced only when the new item
     * carries one.
     */
    private SidebarGroup mergeSidebarGroup(FeedItem sidebarItem) {
        SidebarGroup targetSidebarGroup = null;
        if (sidebarGroups != null) {
            // Any merge attempt against existing groups marks the sidebar incomplete until the
            // next "EOS".
            sidebarComplete = false;
            for (int i = 0, n = sidebarGroups.size(); i < n && targetSidebarGroup == null; i++) {
                SidebarGroup search = sidebarGroups.get(i);
                if (sidebarItem.groupId.equals(search.groupId)) {
                    targetSidebarGroup = search;
                }
            }
            if (targetSidebarGroup != null) {
                // replace the group's items with the new ones
                targetSidebarGroup.clearItems();
                targetSidebarGroup.addItems(sidebarItem.items);
                if (sidebarItem.impressionValue != null) {
                    targetSidebarGroup.setImpressionValue(sidebarItem.impressionValue);
                }
            }
        }
        return targetSidebarGroup;
    }

    /**
     * Wraps the comment and callback in SectionClosure8 and passes them, with the content id and
     * the comment's user id, to a RemoveContributorRequest for the current user.
     */
    public final void postComment(String origTargetContentId, Commentary comment, FlapCallback<FLObject> callback) {
        FlipboardManager flipboard = FlipboardManager.instance;
        String userid = comment.userid;
        SectionClosure8 wrapper = new SectionClosure8(this, comment, callback);
        new RemoveContributorRequest(flipboard, FlipboardManager.instance.currentUser).removeContributor(origTargetContentId, userid, wrapper);
    }

    /**
     * Sorts out a section's sidebar for its header: the group that a header tap lists (the first
     * with a "sidebar" hint and items, as SubsectionActivity lists them) with a link to its first
     * entry. Without such a group, an empty link and null.
     */
    public static class SortSidebarItemsFunction implements Func1<List<SidebarGroup>, Pair<FeedSectionLink, SidebarGroup>> {
        @Override
        public Pair<FeedSectionLink, SidebarGroup> call(List<SidebarGroup> groups) {
            // Groups are checked in list order. Groups without render hints or items, and null
            // hints, are skipped, so an earlier group can win over a later one that matches too.
            for (SidebarGroup group : groups) {
                if (group.renderHints != null && group.hasItems()) {
                    for (SidebarGroup.RenderHints hints : group.renderHints) {
                        if (hints != null && SidebarGroup.RenderHints.SIDEBAR.equals(hints.type)) {
                            return new Pair<>(new FeedSectionLink(group.getItems().get(0)), group);
                        }
                    }
                }
            }
            return new Pair<>(new FeedSectionLink(), null);
        }
    }
}
