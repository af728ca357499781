/*
 * A retained fragment that shows one section's feed items as flippable pages, built from the item
 * events the section emits. In onCreateView it subscribes to the section's item messages. When no
 * pages exist yet, it also subscribes to the section's stored items, mapped into a refresh-ended
 * event. On the main thread, SectionItemHandler queues or resets items in pendingItems, then
 * SectionLayoutLoader turns them into page groups and hands the adapter a copy. Landing on a page
 * logs ad impressions and may load cached items. Over-flipping onto the pull-to-refresh start page
 * past the threshold reloads the section.
 */
package flipboard.gui.section

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.util.Pair
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import flipboard.activities.BaseVisibleFragment
import flipboard.activities.DetailActivity
import flipboard.activities.DetailActivityStayOnRotation
import flipboard.activities.FlipboardActivity
import flipboard.activities.SubsectionActivity
import flipboard.app.FlipboardApplication
import flipboard.app.R
import flipboard.usage.ItemUsage
import flipboard.flip.FlipPager
import flipboard.flip.FlipView
import flipboard.flip.OnPageChangeListener
import flipboard.flip.OverFlipListener
import flipboard.gui.section.item.PostItemHolder
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.ApiService
import flipboard.service.FLAdManager
import flipboard.service.FLAdManager.ImpressionEvent
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.Section.SectionItemMessage.NEW_ITEM
import flipboard.service.Section.SectionItemMessage.REFRESH_ENDED
import flipboard.service.SectionItemEvent
import flipboard.toolbox.rx.SimpleSubscriber
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FlipboardUtil
import flipboard.util.MeteringHelper
import flipboard.util.SocialHelper
import flipboard.util.VideoUtil
import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.functions.Func1
import rx.android.schedulers.AndroidSchedulers
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger

/**
 * The fragment is itself the toolbar menu listener, the item click and long-click listener passed
 * to the adapter, and the over-flip listener for the start page.
 */
class SectionFragment2 : BaseVisibleFragment(), Toolbar.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener, OverFlipListener {
    /**
     * Set in onCreate from the id argument; onCreateView, the click handlers and the loaders all
     * read it, so it must be set before the view is built.
     */
    lateinit var section: Section
    private var navFrom: String? = null
    private var adManager: FLAdManager? = null
    private var flipPager: FlipPager? = null
    private var adapter: SectionViewAdapter? = null
    private var pullToRefreshPage: PullToRefreshPage? = null
    private var pendingHeaderView: View? = null
    private var subscription: Subscription? = null

    /**
     * The same counter instance is handed to every SectionViewAdapter this fragment creates.
     */
    private val itemCounter = AtomicInteger(0)
    /**
     * Sent as the "source" extra in every detail intent built by onClick.
     */
    private val sourceBundle = Bundle(1).apply { putString("source", "layout") }
    /**
     * One entry per page, indexed by page position in trackImpressions. Because the instance is
     * retained, it outlives the view, which lets onCreateView skip replaying stored items.
     */
    private val groups = SingleThreadList<Group>(ArrayList(50))
    /**
     * Items received but not yet laid out. They are consumed from the front, so arrival order
     * becomes page order.
     */
    private val pendingItems = SingleThreadList<FeedItem>(LinkedList())

    init {
        // Keeps groups, pendingItems and adManager across view recreation; onCreateView relies on
        // this through its groups.isEmpty() check.
        retainInstance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments must have been set, as newInstance does; otherwise the non-null assertion
        // throws.
        val args = arguments!!
        val sectionId = args.getString(SECTION_ID_KEY)
        section = FlipboardManager.instance.currentUser.findSection(sectionId)
        navFrom = args.getString(NAV_FROM_KEY)

        // Keyed by the section id; it later receives page landings and supplies pagesShown, and it
        // is discarded in onDestroy.
        adManager = FLAdManager.create(sectionId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context

        val flipView = FlipView(context).apply {
            setFallbackBackgroundColor(ContextCompat.getColor(context, R.color.background_light))
            offscreenPageLimit = 3
            setOnPageChangeListener(PageChangeListener(this@SectionFragment2))
        }
        flipPager = flipView

        val headerClickListener = HeaderClickListener(this)
        val sectionAdapter = SectionViewAdapter(flipboardActivity, section, itemCounter, this@SectionFragment2, this, this@SectionFragment2, headerClickListener, navFrom)
        adapter = sectionAdapter
        val itemMessages = section.itemMessages.asObservable()
        // With no pages yet, live messages are merged with a replay of the section's current items
        // as a REFRESH_ENDED event. If that list is empty, RefreshStopListener asks for a load.
        // With pages kept from a previous view, only new messages are followed, so existing pages
        // stay.
        val restore = if (groups.isEmpty()) {
            Observable.merge(itemMessages, section.observeItems().map(SectionMessageMapper).doOnNext(RefreshStopListener(section)))
        } else {
            itemMessages
        }
        // The order matters: SectionItemHandler must update pendingItems and groups before
        // SectionLayoutLoader reads them for the same event. observeOn keeps both steps, and the
        // lists they share, on the main thread.
        subscription = restore.observeOn(AndroidSchedulers.mainThread())
                .doOnNext(SectionItemHandler(this))
                .doOnNext(SectionLayoutLoader(this, section, flipView))
                .subscribe()

        flipView.setAdapter(sectionAdapter)

        pullToRefreshPage = inflater.inflate(R.layout.pull_to_refresh, container, false) as PullToRefreshPage
        // The fragment receives this start page's over-flip callbacks, onFlipProgress and
        // onFlipFling.
        flipView.setStartPage(pullToRefreshPage, this)

        // The end page is a plain dark view registered with no listener, so over-flipping past the
        // last page triggers nothing.
        flipView.setOverFlipEndPage(View(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.background_material_dark))
        }, null)

        return flipView
    }

    /**
     * Returns true only for the two ids it handles, so other menu items are left to other
     * handlers.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.section_to_top -> {
                flipPager?.run {
                    setCurrentPage(0, true)
                }
                return true
            }

            R.id.section_flip_into -> {
                val flipboardActivity = activity as FlipboardActivity

                // The emitted value is handed to LinkShareSubscriber, which reads it as a Pair
                // whose second element is the share URL.
                ApiService.getShareUrls(flipboardActivity, section.tocSection.remoteid, section.title, section.image, false)
                        .doOnNext(LinkShareSubscriber(section, flipboardActivity))
                        .subscribe(SimpleSubscriber<Any>())

                return true
            }
        }

        return false
    }

    /**
     * The clicked view's tag must hold its FeedItem. Status items open the composer instead of a
     * detail screen.
     */
    override fun onClick(view: View) {
        val item = view.tag as FeedItem
        if (item.isStatus) {
            SocialHelper.openCompose(item, flipboardActivity, section, "layout_item")
            return
        }
        val intent: Intent?
        if (FlipboardManager.instance.preferences.getBoolean("detail_to_detail_on_phone", false)
                || FlipboardApplication.instance.isTablet) {
            intent = Intent(activity, DetailActivity::class.java)
            val itemIds = ArrayList<String>()
            for (group in groups) {
                for (groupItem in group.items) {
                    // Skips untyped items, section links and statuses. Items without an id
                    // contribute the ids of the items that refer to them instead.
                    if (groupItem.type == null || groupItem.isSection || groupItem.isStatus) continue
                    if (groupItem.isAlbum) {
                        // at most the first five album entries are passed on
                        val numItems = Math.min(5, groupItem.items.size)
                        for (i in 0 until numItems) {
                            itemIds.add(groupItem.items[i].id)
                        }
                    } else if (groupItem.id != null) {
                        itemIds.add(groupItem.id)
                    } else if (groupItem.referredByItems != null) {
                        for (referredBy in groupItem.referredByItems) {
                            itemIds.add(referredBy.id)
                        }
                    }
                }
            }
            val ids = itemIds.toTypedArray()
            intent.putExtra("source", sourceBundle)
            intent.putExtra("extra_item_ids", ids)
            intent.putExtra("sid", section.tocSection.remoteid)
        } else {
            if (item.isVideo) {
                VideoUtil.launchVideo(activity, item, section.tocSection.remoteid, true)
                intent = null
            } else {
                val access = MeteringHelper.checkAccess(activity, item)
                // This is true only when a magazine URL exists and access is not NONE. For
                // example, a URL with NONE access opens DetailActivityStayOnRotation. The access
                // check runs before the URL is rewritten.
                val albumLayout = item.sourceMagazineURL?.let { access != MeteringHelper.AccessType.NONE } ?: false
                if (item.sourceMagazineURL != null) {
                    // Rewrites the host on the item itself, so the change persists beyond this
                    // intent.
                    item.sourceMagazineURL = FlipboardUtil.rewriteCdnHost(item.sourceMagazineURL)
                }
                intent = Intent(activity, if (albumLayout) DetailActivity::class.java else DetailActivityStayOnRotation::class.java)
                intent.putExtra("source", sourceBundle)
                intent.putExtra("sid", section.tocSection.remoteid)
            }
        }
        if (intent != null) {
            // The cast selects the Serializable overload of putExtra for the ad manager's page
            // count.
            intent.putExtra("pages_since_last_ad", adManager?.pagesShown as Serializable?)
            ItemUsage.recordItemView(item)
            intent.putExtra("sid", section.tocSection.remoteid)
            intent.putExtra("extra_current_item", item.id)
            intent.putExtra("extra_opened_from_section_fragment", true)
            // On tablets running API 16 or later, the detail screen scales up from the clicked
            // view's bounds. Otherwise it starts plainly, with a fade-in for image items.
            if (FlipboardApplication.instance.isTablet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && view != null) {
                val location = IntArray(2)
                view.getLocationInWindow(location)
                val opts = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.width, view.height).toBundle()
                activity!!.startActivityForResult(intent, DETAIL_REQUEST_CODE, opts)
            } else {
                activity!!.startActivityForResult(intent, DETAIL_REQUEST_CODE)
                if (item.isImage) {
                    activity!!.overridePendingTransition(R.anim.fade_in, 0)
                }
            }
        }
    }

    /**
     * Returns false when tilted, or when the pager or activity is not ready, so the long press is
     * not consumed. A consumed press is logged and shares the item.
     */
    override fun onLongClick(clickedView: View): Boolean {
        if (FlipboardManager.instance.isTilted) {
            return false
        }

        if (flipPager != null) {
            val flipboardActivity = flipboardActivity
            if (flipboardActivity != null && flipboardActivity.fragmentsResumed) {
                UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                        .set(UsageEvent.CommonEventData.type, UsageEvent.EventAction.long_click)
                        .set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
                        .submit()
                // The long-clicked view must be a PostItemHolder for this cast to succeed.
                val item = (clickedView as PostItemHolder).item

                SocialHelper.shareToApps(flipboardActivity, item, section, "layout", null)
                return true
            }
        }
        return false
    }

    /**
     * Handles the return from the subsection screen opened by openSubsection. First it swaps the
     * pressed color set there for the normal selector, white when the header's tag equals
     * WHITE_ICONS_KEY.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SUBSECTION_REQUEST_CODE) {
            pendingHeaderView?.run {
                setBackgroundResource(if (WHITE_ICONS_KEY == pendingHeaderView?.tag) R.drawable.rich_item_white_selector else R.drawable.rich_item_grey_selector)
            }
            pendingHeaderView = null
            if (resultCode == Activity.RESULT_OK && data != null) {
                var stringExtra = data.getStringExtra("sid")
                // Navigates only when the returned sid differs from this section. An unknown sid
                // gets a temporary Section with fixed title, service and image strings, added to
                // the user before its screen opens.
                if (!section.matchesRemoteId(stringExtra)) {
                    val user = FlipboardManager.instance.currentUser
                    var outgoingSection = user.findSection(stringExtra)
                    if (outgoingSection == null) {
                        outgoingSection = Section(stringExtra, "Title", "Service", "image", false)
                        user.addTempSection(outgoingSection)
                    }
                    startActivity(outgoingSection.createIntent(activity, "masthead"))
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        // Stops events from reaching loaders that hold the old FlipView. The retained groups
        // remain, so the next onCreateView follows only new messages.
        subscription?.unsubscribe()
        subscription = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        adManager?.discardAd()
    }

    fun onBackToTopClicked() {
        flipPager?.run {
            setCurrentPage(0, true)
        }
    }

    fun onPageboxClick(view: View) {}

    fun onFlipStart() {}

    fun onFlipEnd() {}

    override fun onFlipProgress(proportion: Float) {
        // The page shows "release to refresh" only beyond the threshold, and onFlipFling uses
        // the same test, so what the page shows matches what happens.
        pullToRefreshPage?.setWillRefresh(proportion > REFRESH_THRESHOLD)
    }

    /**
     * A fling past the threshold reloads the section. For example, 0.95 triggers loadItems(true),
     * while 0.85 does nothing; onFlipProgress applies the same test.
     */
    override fun onFlipFling(proportion: Float) {
        if (proportion > REFRESH_THRESHOLD) {
            section.loadItems(true)
        }
    }

    companion object {
        /**
         * Factory method for [SectionFragment2].
         */
        fun newInstance(sectionId: String, navFrom: String?): SectionFragment2 {
            // Both keys are read back in onCreate; navFrom may be null.
            val args = Bundle(2).apply {
                putString(SECTION_ID_KEY, sectionId)
                putString(NAV_FROM_KEY, navFrom)
            }
            return SectionFragment2().apply { arguments = args }
        }

        // Reports ad impressions for the landed page and loads more items when close to the end.
        private fun trackImpressions(fragment: SectionFragment2, position: Int) {
            // A position at or beyond groups.size yields no group and skips impression logging.
            // The trailing loading page that SectionLayoutLoader adds for the adapter sits at such
            // a position; the near-end check below still runs.
            val currentGroup = if (position < fragment.groups.size) fragment.groups[position] else null
            if (currentGroup != null) {
                // The ad comes from the AdGroup's assets, else the first item carrying a flintAd,
                // else the franchise parent's flintAd. It may stay null when onPageLanded is
                // called.
                var ad = if (currentGroup is Group.AdGroup) currentGroup.adAssets.ad else null
                if (ad == null) {
                    for (item in currentGroup.items) {
                        if (item.flintAd != null) {
                            ad = item.flintAd
                            break
                        }
                    }
                    if (ad == null && currentGroup.franchise != null) {
                        ad = currentGroup.franchise.parentItem.flintAd
                    }
                }
                fragment.adManager?.onPageLanded(position, ad, currentGroup.items.size)
                if (currentGroup.pagebox != null) {
                    currentGroup.pagebox.items?.forEach { item ->
                        if (item.impressionValue != null) {
                            FLAdManager.logImpression(item.impressionValue, ImpressionEvent.IMPRESSION, null)
                        }
                    }
                    if (currentGroup.pagebox.impressionValue != null) {
                        FLAdManager.logImpression(currentGroup.pagebox.impressionValue, ImpressionEvent.IMPRESSION, null)
                    }
                }
                // Each item is logged if it has an impression value or is sponsored, passing along
                // its tracking URLs.
                currentGroup.items.forEach { item ->
                    if (item.impressionValue != null || item.sponsored) {
                        FLAdManager.logImpression(item.impressionValue, ImpressionEvent.IMPRESSION, item.impressionTrackingUrls)
                    }
                }
            }
            val currentSection = fragment.section
            // Loads cached items when fewer than five pages remain ahead. For example, with 20
            // groups, position 16 leaves 4 and triggers loadCached, but only if the section
            // already has items.
            if (fragment.groups.size - position < 5 && currentSection.hasItems()) {
                currentSection.loadCached()
            }
        }

        /**
         * Runs only when the section has sidebar items. It uses the clicked header, or else the
         * current page's header title view. It marks the header pressed and stores it so
         * onActivityResult can restore its background.
         */
        private fun openSubsection(fragment: SectionFragment2, clickedView: View?) {
            val currentSection = fragment.section
            if (!SubsectionActivity.hasSidebarItems(currentSection.sidebarGroups)) return
            var headerView: View? = clickedView
            if (headerView == null) {
                headerView = fragment.flipPager?.currentView?.findViewById(R.id.header_title_view)
            }
            if (headerView != null) {
                fragment.startActivityForResult(Intent(fragment.activity, SubsectionActivity::class.java).apply {
                    putExtra(SubsectionActivity.serviceNameExtra, currentSection.tocSection.service)
                    putExtra(SubsectionActivity.sectionIdExtra, currentSection.tocSection.remoteid)
                }, SUBSECTION_REQUEST_CODE)
                fragment.activity!!.overridePendingTransition(R.anim.fade_in, 0)

                // An untagged header gets the grey pressed color. Here the tag is compared to
                // WHITE_ICONS_KEY ignoring case.
                if (headerView.tag as String? != null)
                    headerView.setBackgroundResource(if (WHITE_ICONS_KEY.equals(headerView.tag as String, true)) R.color.rich_item_white_pressed_color
                    else R.color.rich_item_grey_pressed_color)
                else
                    headerView.setBackgroundResource(R.color.rich_item_grey_pressed_color)
            }
            // Stored even when null; onActivityResult then skips the background reset.
            fragment.pendingHeaderView = headerView
        }
    }

    private class PageChangeListener(private val owner: SectionFragment2) : OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            trackImpressions(owner, position)
        }
    }

    /**
     * Builds a section link from the share URL and flips it as a FeedItem into the user's content.
     */
    private class LinkShareSubscriber(private val section: Section, private val activity: FlipboardActivity) : Action1<Any?> {
        override fun call(o: Any?) {
            val pair = o as Pair<*, *>
            val link = FeedSectionLink(section, section.feedType).apply {
                sourceURL = pair.second as String?
            }
            SocialHelper.flipItem(activity, activity.contentView, section, FeedItem(link), "layout")
        }
    }

    /**
     * Handed to the adapter for page headers; the clicked view becomes the header in
     * openSubsection.
     */
    private class HeaderClickListener(private val owner: SectionFragment2) : View.OnClickListener {
        override fun onClick(v: View?) {
            openSubsection(owner, v)
        }
    }

    /**
     * Turns pending items into page groups and publishes them. The cover step runs only on phones,
     * for cover-stories sections, at the end of a refresh with at least three items pending. Since
     * SectionItemHandler has just cleared groups, the cover becomes the first page.
     */
    private class SectionLayoutLoader(private val owner: SectionFragment2, private val section: Section, private val flipView: FlipView) : Action1<Any?> {
        override fun call(o: Any?) {
            val itemEvent = o as SectionItemEvent
            if (owner.pendingItems.size >= 3 && itemEvent.getType() == REFRESH_ENDED && FlipboardApplication.instance.isPhone() && section.isCoverStories) {
                owner.groups.add(SectionTemplates.createHomeFeedCover(section, ArrayList<FeedItem?>(3).apply {
                    // Takes exactly three pending items for the cover; the guard ensures at
                    // least three are pending.
                    repeat(3) { add(owner.pendingItems.removeAt(0)) }
                }))
            }
            // Tablets, unless the section is opened from an item, wait for three pending items per
            // step; phones need one. Group items expand into one or more pages via buildGroups.
            // Otherwise buildGroup builds a page from the pending items, and a null result stops
            // the loop, leaving the rest pending for a later event.
            val itemCount = if (FlipboardApplication.instance.isTablet && !section.isFromItem) 3 else 1
            while (owner.pendingItems.size >= itemCount) {
                if (owner.pendingItems.first().isGroup) {
                    SectionTemplates.buildGroups(section, owner.pendingItems.first(), owner.groups, flipView.width, flipView.height).forEach {
                        owner.groups.add(it)
                    }
                    owner.pendingItems.removeAt(0)
                } else {
                    val group = SectionTemplates.buildGroup(section, owner.pendingItems, owner.groups, listOf(), flipView.width, flipView.height, false) ?: break
                    owner.groups.add(group)
                }
            }

            // The adapter is updated when the first page exists or a refresh has ended. It gets a
            // copy, so later additions to groups do not change its list until the next update. The
            // copy gets a trailing loading page unless the section is opened from an item; for
            // example, 4 groups become a list of 5.
            if (owner.groups.size == 1 || itemEvent.type == REFRESH_ENDED) {
                val newGroups = SingleThreadList<Group>(ArrayList(owner.groups.size + 1)).apply {
                    addAll(owner.groups)
                    if (!section.isFromItem) {
                        add(SectionTemplates.createLoadingGroup())
                    }
                }
                owner.adapter?.setGroups(newGroups)
            }
        }
    }

    /**
     * Used only on the replay path. A null or empty item list asks the section for a non-forced
     * loadItems(false).
     */
    private class RefreshStopListener(private val section: Section) : Action1<Any?> {
        override fun call(o: Any?) {
            val item = o as SectionItemEvent
            if (item.items == null || item.items.isEmpty()) {
                section.loadItems(false)
            }
        }
    }

    /**
     * Fresh NEW_ITEM events append one item. REFRESH_ENDED discards all pages and pending items
     * and queues the event's list. Other events, including non-fresh new items, change nothing
     * here.
     */
    private class SectionItemHandler(private val owner: SectionFragment2) : Action1<Any?> {
        override fun call(o: Any?) {
            val item = o as SectionItemEvent
            if (item.fresh && item.getType() == NEW_ITEM) {
                owner.pendingItems.add(item.item)
            } else if (item.getType() == REFRESH_ENDED) {
                owner.groups.clear()
                owner.pendingItems.clear()
                owner.pendingItems.addAll(item.items)
            }
        }
    }

    /**
     * Wraps the section's current item list as a REFRESH_ENDED event, so the replay is laid out
     * exactly like a finished refresh.
     */
    private object SectionMessageMapper : Func1<Any?, Any?> {
        override fun call(items: Any?): Any {
            return SectionItemEvent(REFRESH_ENDED, items as MutableList<FeedItem?>?, null, false)
        }
    }
}
