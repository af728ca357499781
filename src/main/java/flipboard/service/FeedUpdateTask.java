/*
 * Sends one updateFeed request to the flap service for a batch of sections, then reads the JSON
 * reply as a stream of items and routes each item to the listeners of the section it names.
 * Callers queue sections with addSection and then call enqueue, which either hands the task to the
 * base request queue (whose perform does the network work) or finishes at once when nothing was
 * queued. While parsing, userMetadata items sync the user and experiments, meta items update
 * section state or mark a section's end with timing metrics, and content items reach listeners as
 * full or abbreviated changes. The task joins the flap's shared updateRequests list when
 * constructed, and finishRequests takes it out again and clears each section's in-progress flag;
 * cancel only sets a flag that the parse loop checks.
 */
package flipboard.service;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.util.Pair;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.abtest.Experiments;
import flipboard.gui.FLWebView;
import flipboard.io.NetworkManager;
import flipboard.json.CloseableIterator;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.model.TocSection;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.Describer;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.Strings;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;
import flipboard.util.Callback;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.hockeyapp.android.ExceptionHandler;

/**
 * A task that fetches feed items for sections.
 */
public final class FeedUpdateTask extends FlapRequest {

    final Flap flap;
    /**
     * Sent inverted as wasAutoRefresh; on a 418 with no listener set, a true value also makes the
     * manager finish pending work.
     */
    final boolean autoRefresh;

    /**
     * Zero or more items to fetch for a section
     */
    final List<PendingSectionRequest> requests;

    /**
     * Callback invoked when the service is down for maintenance.
     */
    public Callback<Object> listener;

    /**
     * Sections sent as cover sections, if not null.
     */
    List<Section> sections;

    /**
     * Item limit; negative to use the configured default.
     */
    public int itemLimit = -1;

    private int requestCount = 0;
    /**
     * Set only by cancel; perform checks it before parsing and before each item, and an
     * IOException is not reported to listeners once it is set.
     */
    boolean finished;
    /**
     * Stamped in enqueue, so each section's timestamp and the client-start-delay metrics include
     * the time the task waited in the queue. perform has a local startTime that shadows this field
     * and measures only from just before the request.
     */
    long startTime;
    /**
     * True once a page-key request has been added. It limits the task to one such request, leaves
     * the section's paused flag unchanged at end of stream, and selects the load-more timing
     * metrics.
     */
    boolean loadingMore;
    /**
     * Kept as a field so nextItem can read from it; perform closes it in an inner finally whether
     * or not the stream was read to the end.
     */
    private CloseableIterator<FeedItem> itemIterator;

    /**
     * The task adds itself to flap.updateRequests under that list's own lock, the same lock
     * finishRequests takes to remove it, so the list lists the update tasks not yet finished.
     */
    FeedUpdateTask(Flap flap, User user, boolean autoRefresh) {
        super(user);
        this.flap = flap;
        this.autoRefresh = autoRefresh;

        requests = new ArrayList<PendingSectionRequest>();
        synchronized (flap.updateRequests) {
            flap.updateRequests.add(this);
        }
    }

    /**
     * The list is copied into a new ArrayList, so later changes to the caller's list do not change
     * the coverSections parameter that perform sends.
     */
    public final void setSections(List<Section> sections) {
        this.sections = new ArrayList<Section>(sections);
    }

    /**
     * Returns true only when the section was queued. tag is the page key: null asks for a fresh
     * load and non-null asks for more items. setInProgress(true) acts as the claim on the section;
     * when it returns false the section is already being updated and is not queued a second time.
     */
    public final boolean addSection(Section section, String tag, Bundle extras) {

        // In debug builds a page key made only of whitespace is saved as a crash report without
        // throwing; the section is then handled like any other.
        if (FlipboardManager.instance.isDebug && tag != null) {
            if (tag.trim().length() == 0) {
                RuntimeException cause = new RuntimeException(Format.format("Pagekey: '%s', section: %s", tag, section.tocSection.remoteid));
                Exception crash = new IllegalStateException("Added section with pagekey that is not null but still empty", cause);
                crash.fillInStackTrace();
                ExceptionHandler.saveException(crash, new HockeyCrashListener());
            }
        }

        // A section built from an item has no further pages, so a page-key request is refused
        // and the section is marked as ended.
        if (section.isFromItem() && tag != null) {
            Flap.log.info("EOS on %s: not fetching more", section.getTitle());
            section.endReached = true;
            return false;
        } else if (section.meta.isPlaceHolder) {
            return false;
        }

        // Cleared only after the refusals above, so a section built from an item keeps endReached
        // true and a placeholder keeps its old value.
        section.endReached = false;
        if (section.setInProgress(true)) {

            // perform sends a single pageKey, taken from the last request in the list, so a second
            // page-key request in the same task throws instead of being queued.
            if (tag != null) {
                if (loadingMore) {
                    throw new UnsupportedOperationException("only one 'more' request at a time is supported");
                } else {
                    loadingMore = true;
                }
            }

            requests.add(new PendingSectionRequest(section, tag, extras, new SectionUpdateListener(section), null));
            // version uses the monotonic elapsed-time clock, while lastUpdated records wall-clock
            // time.
            section.version = SystemClock.elapsedRealtime();
            section.tocSection.lastUpdated = System.currentTimeMillis();
            return true;
        } else {
            Flap.log.info("Section %s is already in progress", section);
            return false;
        }
    }

    @Override
    public synchronized final boolean cancel() {
        if (!finished) {
            finished = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void enqueue() {
        startTime = System.currentTimeMillis();
        if (requests.size() > 0) {
            super.enqueue();
        } else {
            Flap.log.error("No sections to update!");
            finishRequests();
        }
    }

    private void finishRequests() {
        // The task removes itself from the shared list, whether finished or cancelled, and every
        // section's in-progress flag is always cleared.
        synchronized (flap.updateRequests) {
            flap.updateRequests.remove(this);
        }

        for (PendingSectionRequest request : this.requests) {
            request.section.setInProgress(false);
        }

        // Only sections with a positive timestamp count, meaning those whose end-of-stream item
        // arrived. Example: timestamps 300, 0, 100, 200 give items=3 and sorted times 100, 200,
        // 300, so the average is 200, the median times[1] is 200 and the max is 300 for the first
        // section.
        if (Flap.log.enabled) {
            long total = 0;
            long worstTime = 0;
            Section worstSection = null;
            int items = 0;
            long[] times = new long[requests.size()];
            for (PendingSectionRequest request : requests) {
                if (request.timestamp > 0) {
                    times[items++] = request.timestamp;
                    total += request.timestamp;
                    if (request.timestamp > worstTime) {
                        worstTime = request.timestamp;
                        worstSection = request.section;
                    }
                }
            }
            // Only the first items entries are sorted; the rest of the array stays at zero and is
            // ignored.
            Arrays.sort(times, 0, items);

            if (items > 0) {
                Flap.log.debug("%d sections, average time=%,d, median=%,d max time=%,d (%s)",
                        items, total / items, times[items / 2], worstTime, worstSection.tocSection.remoteid);
            }
        }

        // defensive check; prevent duplicate sections
        Set<String> sectionIds = new HashSet<String>();
        // The first section seen with each remote id is kept and any later section with the same
        // id is removed from the user.
        for (Section s : user.sections) {
            if (!sectionIds.add(s.tocSection.remoteid)) {
                user.removeSection(s);
            }
        }
    }

    @Override
    protected final void perform() {
        final Map<String,PendingSectionRequest> requestsBySectionId = new ArrayMap<String, PendingSectionRequest>(requests.size());

        // Collect ids of existing items (unless we're loading 'more' items)
        final Set<String> existingItemIds = new HashSet<String>();
        final Map<String,FeedItem> existingItemsById = new ArrayMap<String, FeedItem>();
        String tag = null;
        Bundle extras = null;

        final ConfigSetting config = FlipboardManager.instance.getConfigSetting();
        int limit;
        // Picks the item limit: an explicit itemLimit wins; otherwise a task with one page-key
        // request uses the load-more count, and any other task uses the initial count. A result of
        // zero, whether from config or from itemLimit set to 0, becomes 10.
        if (itemLimit >= 0) {
            limit = itemLimit;
        } else if (requests.size() == 1 && requests.get(0).tag != null) {
            limit = config.FeedFetchLoadMoreItemCount;
        } else {
            limit = config.FeedFetchInitialItemCount;
        }
        limit = (limit == 0) ? 10 : limit;

        for (PendingSectionRequest request : this.requests) {
            request.section.getItems();

            requestsBySectionId.put(request.section.tocSection.remoteid, request);
            // tag and extras are overwritten on each pass, so the URL carries the page key and
            // extras of the last request.
            tag = request.tag;
            extras = request.extras;
            List<FeedItem> existingItems = request.section.items;
            // Only fresh loads send ids of items already held; a page-key request sends none, so
            // an abbreviated reply item for that section finds no match below.
            if (tag == null) {
                if (existingItems != null) {
                    int itemCount = limit;
                    for (FeedItem item : existingItems) {
                        // The key is the item id followed by its hashCode read as an unsigned
                        // 32-bit number, then URL-encoded. Example: id "abc" with hashCode -1
                        // gives "abc4294967295".
                        existingItemIds.add(Strings.urlEncode(item.id + (item.hashCode & 0xffffffffL)));
                        existingItemsById.put(item.id, item);
                        // The counter starts at limit, so at most limit items per section are
                        // listed; with limit 10 only the first 10 held items are sent.
                        if (--itemCount <= 0) {
                            break;
                        }
                    }
                }
            }
        }

        // The remote ids are joined with commas in request order.
        String sectionIds = Format.joinMapped(",", requests, new Describer() {
            @Override
            public String describe(Object object) {
                return ((PendingSectionRequest) object).section.tocSection.remoteid;
            }
        });
        // Callers pass their force flag as autoRefresh (false for the automatic reloads), so it is
        // sent inverted.
        String url = flap.createUrl("/v1/users/updateFeed", user,
                "sections", sectionIds,
                "limit", limit,
                "wasAutoRefresh", !autoRefresh,
                "pageKey", tag);
        // Each extra is appended as an encoded query parameter. Bundle.getString returns null for
        // missing or non-String values, so those are logged and left out.
        if (extras != null) {
            for (String key : extras.keySet()) {
                String value = extras.getString(key);
                if (value != null) {
                    url += Format.format("&%s=%s", Strings.urlEncode(key), Strings.urlEncode(value));
                } else {
                    Log.main.warn("Value is null for flap parameter: %s", key);
                }
            }
        }
        if (sections != null) {
            url += "&coverSections=" + Strings.urlEncode(Format.joinMapped(",", sections, new Describer() {

                @Override
                public String describe(Object object) {
                    return ((Section) object).tocSection.remoteid;
                }
            }));
        }
        if (FlipboardManager.instance.preferences.getBoolean("use_legacy_cover_stories", false)) {
            url += "&forceOldCoverStories=true";
        }
        if (FlipboardManager.instance.preferences.getBoolean("get_all_franchises", false)) {
            url += "&allFranchises=true";
        }
        final Section firstSection = requests.get(0).section;
        // A pinned item id is sent only when the task holds one section; the section's pagingKey
        // is then cleared so it is sent only once.
        if (requests.size() == 1 && firstSection.pagingKey != null) {
            url += "&pinnedItemId=" + Strings.urlEncode(firstSection.pagingKey);
            firstSection.pagingKey = null;
        }
        Flap.log.debug("flap.updateFeed: url=%s", url);

        // Parse response.
        int serverRevision = 0;
        boolean foundNewUserId = false;
        // Shadows the field of the same name: this clock starts just before the request is built,
        // while the field started in enqueue.
        final long startTime = System.currentTimeMillis();
        try {
            // The body is "item=" followed by the held ids joined with "&item=", deflated and
            // marked with a deflate Content-Encoding header. Example: ids x and y give
            // item=x&item=y before compression, in HashSet order.
            Request.Builder requestBuilder = NetworkManager.instance.newRequestBuilder().url(url)
                    .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), Strings.deflate(("item=" + Format.join("&item=", existingItemIds)).getBytes())))
                    .header("Content-Encoding", "deflate");
            final Pair<String, Boolean> userAgent = DisplayUtil.getDefaultUserAgent(flap.context);
            // The pair's second value flags a user agent that contained invalid characters; the
            // header is sent only when the first value is non-null.
            if (userAgent.second) {
                UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "defaultUserAgent_contained_invalid_characters");
            }
            if (userAgent.first != null) {
                requestBuilder.header("X-Flipboard-User-Agent", FLWebView.buildUserAgent(userAgent.first));
            } else {
                UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "defaultUserAgent_null");
            }

            Request request = requestBuilder.build();

            Response response = Flap.execute(request);
            // Measured once, when the response returns from Flap.execute; it is used only by the
            // cover-stories time-to-first metric.
            final long timeToDownloadFirstResponseInMs = System.currentTimeMillis() - startTime;
            switch (response.code()) {
                case 200: {
                    break;
                }
                // A 418 returns after notifying listeners, as does any other non-200 code, with
                // finishRequests still run by the outer finally.
                case 418: {
                    // Service down for maintenance
                    if (listener != null) {
                        listener.accept(null);
                    } else {
                        if (autoRefresh) {
                            FlipboardManager.instance.finishPending();
                        }
                    }
                    notifyError(new Flap.ServiceDownForMaintenanceException());
                    response.body().close();
                    return;
                }
                default: {
                    notifyError(new IOException("Unexpected response from flap: " + response.message()));
                    response.body().close();
                    return;
                }
            }

            // When the task was cancelled while waiting for the network, the body is closed and no
            // listener is told anything; the outer finally still runs finishRequests.
            if (finished) {
                response.body().close();
                return;
            }

            // Items are parsed lazily, one at a time, from the response stream.
            itemIterator = JsonUtils.iterate(NetworkManager.instance.getResponseStream(response), FeedItem.class);
            try {
                while (!finished) {
                    final FeedItem feedItem = nextItem();
                    if (feedItem == null) {
                        break;
                    }
                    prepareItemText(feedItem);

                    if (feedItem.isType("governor")) {
                        Log.main.info("received governor: %s", feedItem);
                        // A governor item aborts parsing: the exception reaches the listeners
                        // through the IOException handler below, after the inner finally closes
                        // the stream.
                        throw new Flap.GovernorException(feedItem);
                    }

                    // Sync with account service.
                    if (feedItem.isType("userMetadata")) {
                        // With a known user id, the reply's user revision string is parsed for the
                        // check after the loop and the user's services are synced. Without one, a
                        // positive user id from the service is adopted.
                        if (user.hasUserId()) {
                            if (feedItem.user.stateRevisions != null &&
                                    feedItem.user.stateRevisions.user != null) {
                                serverRevision = Integer.parseInt(feedItem.user.stateRevisions.user);
                            }
                            user.syncAccounts(feedItem.user.myServices, feedItem.user.myReadLaterServices);
                        } else if (feedItem.user.userid > 0) {
                            // The service may send back a newly generated user id.
                            Flap.log.info("got a new user id: %s", feedItem.user.userid);
                            user.setUserId(String.valueOf(feedItem.user.userid));
                            foundNewUserId = true;
                        }
                        // Experiments are saved in both cases, and continue keeps userMetadata
                        // items away from section listeners.
                        Experiments.saveServerExperiments(feedItem.user.experiments);
                        continue;
                    }

                    // Null sub-items of albums and groups are removed. If none remain the item is
                    // dropped, while an album or group whose items list is null passes on.
                    if (feedItem.isAlbum() || feedItem.isGroup()) {
                        if (feedItem.items != null) {
                            for (Iterator<FeedItem> iterator = feedItem.items.iterator(); iterator.hasNext(); ) {
                                FeedItem next = iterator.next();
                                if (next == null) {
                                    UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "FeedItem_subitem_null");
                                    iterator.remove();
                                }
                            }
                            if (feedItem.items.size() == 0) {
                                UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "FeedItem_subitem_all_null");
                                continue;
                            }
                        }
                    }

                    // Skip empty items.
                    if (feedItem.type == null && feedItem.id == null) {
                        continue;
                    }

                    // Items are routed by their sectionID; an item for a section not in this task
                    // is logged and dropped.
                    final PendingSectionRequest pendingRequest = requestsBySectionId.get(feedItem.sectionID);
                    if (pendingRequest == null) {
                        Log.main.warn("Missing section for id: %s: %s", feedItem.sectionID, feedItem);
                        continue;
                    }

                    final List<FeedItemCallback> listeners = pendingRequest.listeners;

                    // Any type containing "meta" counts as a meta item.
                    if (feedItem.type != null && feedItem.type.contains("meta")) {
                        // Reset user
                        if (feedItem.action != null && feedItem.action.equals("resetUser")) {
                            // Finish the requests before the user is reset.
                            finishRequests();
                            Log.main.info("flap receives reset user: %s", feedItem);
                            flap.manager.switchToAnonymousUser();
                            return;
                        }

                        // magazine invites
                        if (feedItem.invite != null && feedItem.invite.inviteToken != null && feedItem.invite.magazineTarget != null) {
                            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.receive_contributor_invite, UsageEvent.EventCategory.general)
                                    .set(UsageEvent.CommonEventData.section_id, pendingRequest.section.tocSection.remoteid)
                                    .set(UsageEvent.CommonEventData.magazine_id, feedItem.invite.magazineTarget);
                            event.submit();
                            pendingRequest.section.notifyObservers(Section.Message.ACCEPT_INVITE, feedItem.invite);
                        }

                        // metadata continuing item parsing
                        if (feedItem.EOS) {
                            if (!loadingMore) {
                                pendingRequest.section.paused = false;
                            }

                            for (FeedItemCallback callback : listeners) {
                                callback.onItem(feedItem);
                            }

                            // Example: enqueue at 1000 ms, request built at 1200 ms, end item at
                            // 1700 ms gives timeInMs 500 and a client-start-delay time of 700; the
                            // server time is read from the item.
                            long milli = System.currentTimeMillis();
                            pendingRequest.timestamp = milli - FeedUpdateTask.this.startTime;
                            long timeInMs = System.currentTimeMillis() - startTime;
                            long timeInMsSinceClientRequestedUpdateFeed = System.currentTimeMillis() - FeedUpdateTask.this.startTime;
                            long serverTimeInMs = feedItem.time;
                            String jobId = NetworkManager.getJobId(response);
                            // Add all timing metrics:
                            String sectionId = firstSection.tocSection.remoteid;
                            String category = firstSection.meta.partnerId;
                            // Only one metric family is chosen: load-more first, then the
                            // cover-stories section, then a single non-local request; otherwise
                            // nothing is logged.
                            if (loadingMore) {
                                UsageTracker.logTimedPerformance(UsageEvent.EventAction.timing, "section_load_load_more", jobId, sectionId, category, null, null, timeInMs);
                                UsageTracker.logTimedPerformance(UsageEvent.EventAction.timing, "section_load_load_more_plus_client_start_delay", jobId, sectionId, category, null, null, timeInMsSinceClientRequestedUpdateFeed);
                                UsageTracker.logTimedPerformance(UsageEvent.EventAction.timing, "section_load_load_more_server_time", jobId, sectionId, category, null, null, serverTimeInMs);
                            } else if (feedItem.sectionID != null && feedItem.sectionID.equals("auth/flipboard/coverstories")) {
                                UsageTracker.logTimedPerformance(UsageEvent.EventAction.timing, "cover_stories_load", jobId, sectionId, category, null, null, timeInMs);
                                UsageTracker.logTimedPerformance(UsageEvent.EventAction.timing, "cover_stories_load_time_to_first", jobId, sectionId, category, null, null, timeToDownloadFirstResponseInMs);
                                UsageTracker.logTimedPerformance(UsageEvent.EventAction.timing, "cover_stories_load_plus_client_start_delay", jobId, sectionId, category, null, null, timeInMsSinceClientRequestedUpdateFeed);
                                UsageTracker.logTimedPerformance(UsageEvent.EventAction.timing, "cover_stories_load_server", jobId, sectionId, category, null, null, serverTimeInMs);
                            } else if (requests.size() == 1 && !requests.get(0).isLocal) {
                                UsageTracker.logTimedPerformance(UsageEvent.EventAction.timing, "section_load_on_demand", jobId, sectionId, category, null, null, timeInMs);
                                UsageTracker.logTimedPerformance(UsageEvent.EventAction.timing, "section_load_on_demand_plus_client_start_delay", jobId, sectionId, category, null, null, timeInMsSinceClientRequestedUpdateFeed);
                                UsageTracker.logTimedPerformance(UsageEvent.EventAction.timing, "section_load_on_demand_server_time", jobId, sectionId, category, null, null, serverTimeInMs);
                            }
                        } else {
                            // Update the section information:
                            final TocSection tocSection = pendingRequest.section.tocSection;
                            if (tocSection != null && feedItem.section != null) {
                                // isFinished copies the incoming section fields into the stored
                                // section and returns whether a shown field changed.
                                // showLogotypeImage and enumerated are always compared; title,
                                // display style, feedType and brick are compared only when the
                                // incoming value is non-null but assigned either way, so an
                                // incoming null title clears a stored one without counting as a
                                // change.
                                user.trySyncUserState(new Finishable() {
                                    @Override
                                    public boolean isFinished() {
                                        boolean changed  = false;
                                        changed |= (tocSection.showLogotypeImage != feedItem.section.showLogotypeImage);
                                        tocSection.showLogotypeImage = feedItem.section.showLogotypeImage;
                                        tocSection.isBlockingAuthor = feedItem.section.isBlockingAuthor;
                                        changed |= (tocSection.enumerated != feedItem.section.enumerated);
                                        tocSection.enumerated = feedItem.section.enumerated;
                                        if (feedItem.section.title != null) {
                                            changed |= !feedItem.section.title.equals(tocSection.title);
                                        }
                                        tocSection.title = feedItem.section.title;
                                        if (!CommonUtils.isEmpty(feedItem.section.noContentDisplayStyle)) {
                                            changed |= !feedItem.section.noContentDisplayStyle.equals(pendingRequest.section.currentKey);
                                        }
                                        pendingRequest.section.currentKey = feedItem.section.noContentDisplayStyle;
                                        if (feedItem.section.feedType != null) {
                                            changed |= !feedItem.section.feedType.equals(tocSection.feedType);
                                        }
                                        tocSection.feedType = feedItem.section.feedType;
                                        if (feedItem.section.brick != null) {
                                            changed |= !feedItem.section.brick.equals(tocSection.brick);
                                        }
                                        tocSection.brick = feedItem.section.brick;
                                        pendingRequest.section.getMeta().magazineContributorsCanInviteOthers = feedItem.section.magazineContributorsCanInviteOthers;
                                        return changed;
                                    }
                                });

                                // Save the mastheadlogo urls from the metadata.
                                final Section.Meta meta = pendingRequest.section.getMeta();
                                // modified is only ever OR-ed here, so an earlier change stays
                                // flagged.
                                meta.modified |= !CommonUtils.equal(meta.mastheadLogoLight, feedItem.section.mastheadLogoLight);
                                meta.mastheadLogoLight = feedItem.section.mastheadLogoLight;
                                meta.modified |= !CommonUtils.equal(meta.mastheadLogoDark, feedItem.section.mastheadLogoDark);
                                meta.mastheadLogoDark = feedItem.section.mastheadLogoDark;

                                // The section is saved after each meta item that carries section
                                // data.
                                pendingRequest.section.save();
                            }

                            for (FeedItemCallback callback : listeners) {
                                // The second argument is true when this task's page key is set,
                                // which covers every section in the batch.
                                callback.onItemSelected(feedItem, tag != null);
                            }
                        }
                    } else {
                        // Items without a type are abbreviated versions of items already on the device.
                        boolean abbreviatedVersionOfAlreadyReceivedFeedItem = feedItem.type == null;
                        // An abbreviated item is matched by id against the held items collected
                        // above, across all sections of the batch. An id outside that set, such as
                        // one beyond the per-section limit, is logged and skipped.
                        if (abbreviatedVersionOfAlreadyReceivedFeedItem) {
                            final FeedItem existingItem = existingItemsById.get(feedItem.id);
                            if (existingItem == null) {
                                Log.main.warn("missing item for abbrev item: %s", feedItem);
                                continue;
                            }
                            // A matched held item with no type is reported (as a crash report in
                            // debug builds, otherwise as a usage event) but is still passed to the
                            // listeners.
                            if (existingItem.type == null) {
                                if (FlipboardManager.instance.isDebug) {
                                    ExceptionHandler.saveException(new IllegalStateException("FeedItem.type is null"), new HockeyCrashListener() {
                                        @Override
                                        public String getAdditionalInfo() {
                                            return JsonUtils.toJson(existingItem) + "\n\n";
                                        }
                                    });
                                } else {
                                    UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "FeedItem_type_null");
                                }
                            }
                            for (FeedItemCallback callback : listeners) {
                                callback.onItemChanged(existingItem, abbreviatedVersionOfAlreadyReceivedFeedItem);
                            }
                        } else {
                            // Prefetch URLs are set on a full item before any listener sees it.
                            feedItem.urlsToPrepareForMinimalOffline = FeedItemHelper.getUrlsToPrefetch(feedItem, false);
                            for (FeedItemCallback callback : listeners) {
                                callback.onItemChanged(feedItem, abbreviatedVersionOfAlreadyReceivedFeedItem);
                            }
                        }
                    }
                }
            } finally {
                // Close the response, in case the client did not parse the entire
                // input stream down to the end:
                if (itemIterator != null) {
                    itemIterator.close();
                }
            }

            // serverRevision stays 0 unless a userMetadata item carried a revision; a nonzero
            // value that differs from the local user state's revision triggers the sync branch.
            if (serverRevision != 0) {
                Flap.log.info("checking server revision: %d", serverRevision);
                if (user.userState == null || serverRevision != user.userState.getRevision()) {
                    User.log.warn("revision mismatch: syncing");
                    user.addListener(null);
                }
            } else if (foundNewUserId) {
                Flap.log.warn("syncing to server, new user id!");
                // If we found a new user id, store the new sections from the client on the server as well.
                // But only if the user has any sections to save.
                if (user.sections != null && !user.sections.isEmpty()) {
                    user.trySyncUserState(null);
                }
            } else {
                Flap.log.warn("no revision available from update");
            }
        } catch (IOException e) {
            // GovernorException reaches listeners here as an IOException. Errors are not reported
            // once the task is cancelled.
            if (!finished) {
                notifyError(e);
            }
        } finally {
            finishRequests();
        }
    }

    /**
     * Recurses into albums and groups that have sub-items. Each leaf item has an empty excerpt set
     * to null, has getPlainText and getStrippedExcerptText called while excerptText is still set,
     * and then always has excerptText cleared.
     */
    private void prepareItemText(FeedItem item) {
        if (item.items != null && (item.isGroup() || item.isAlbum())) {
            for (FeedItem i : item.items) {
                prepareItemText(i);
            }
        } else {
            if (item.excerptText != null && item.excerptText.length() == 0) {
                Log.main.error("No text, but excerptText is not null");
                item.excerptText = null;
            }
            item.getPlainText();
            item.getStrippedExcerptText();
            item.excerptText = null;
        }
    }

    /**
     * Invokes next() from the current itemIterator, continuing until a non-null
     * item has been found.
     *
     * @return A non-null item or null if none available.
     */
    private FeedItem nextItem() throws IOException {
        FeedItem item = null;
        // Null entries from the JSON stream are skipped, so null here means only that the stream
        // is exhausted; a stream cut short or broken reaches the listeners as an IOException.
        try {
            while (item == null && itemIterator.hasNext()) {
                item = itemIterator.next();
            }
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
        return item;
    }

    /**
     * Sends an error to all registered listeners of uninitialized sections (those whose timestamp is 0)
     */
    private void notifyError(Exception cause) {
        // Only requests whose timestamp is still 0 are told, meaning sections whose end item has
        // not arrived. Example: if one of two sections already got its end item, only the other
        // section's listeners receive onError.
        for (PendingSectionRequest request : this.requests) {
            if (request.timestamp == 0) {
                for (FeedItemCallback callback : request.listeners) {
                    callback.onError(cause);
                }
            }
        }
    }
}
