/*
 * Hosts one section fragment, either SectionFragment or SectionFragment2 depending on the
 * "use_new_section_view" preference, and passes activity-level events to it. These events are menu
 * items, activity results, page-box clicks, feed item changes and flip transitions. The fragment
 * is held in sectionFragment and registered under the tag "section", so it is found again after
 * recreation and swapped out by showSection. On first launch the activity adds a bottom bar that
 * opens a topic picker, plus a swipe hint that stays until a flip past page 0 is saved in
 * preferences. Gift users also get first-launch usage events on resume and pause.
 */
package flipboard.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher
import butterknife.Bind
import butterknife.ButterKnife
import com.trello.rxlifecycle.ActivityEvent
import com.trello.rxlifecycle.RxLifecycle
import flipboard.app.FlipboardApplication
import flipboard.app.R
import flipboard.app.flipping.FlipEvent
import flipboard.app.flipping.FlipTarget
import flipboard.app.flipping.FlipUtil
import flipboard.app.flipping.PageBitmap
import flipboard.gui.discovery.DiscoveryFragment
import flipboard.gui.dialog.DialogListenerAdapter
import flipboard.gui.dialog.SimpleDialogFragment
import flipboard.gui.section.CoverUtils
import flipboard.gui.section.SectionFragment
import flipboard.gui.section.SectionFragment2
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.CommonUtils
import flipboard.toolbox.rx.SimpleSubscriber
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.Callback
import flipboard.util.SocialHelper
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Container for [flipboard.gui.section.SectionFragment] or [flipboard.gui.section.SectionFragment2]
 */
open class SectionActivity : FeedActivity() {

    /**
     * The fragment currently hosted. It is set in onCreate, either newly built or found by the tag
     * "section", and again in showSection. Several methods treat any fragment that is not a
     * SectionFragment as a SectionFragment2.
     */
    var sectionFragment: BaseVisibleFragment? = null

    /**
     * Set when the topic picker is opened from the bottom bar and cleared in onResume. onPause
     * reports it as the success value, so success is 1 only if the picker was opened since the
     * last resume.
     */
    internal var topicPickerOpened = false

    /**
     * ButterKnife.bind binds these views only in the first-launch layout. Under fragment_container
     * they stay uninitialised, so they must only be used inside that branch.
     */
    @Bind(R.id.section_bottom_bar_save_account)
    lateinit var bottomBarCreateAccountView: View

    @Bind(R.id.section_bottom_bar_viewflipper)
    lateinit var bottomBarViewFlipper: ViewSwitcher

    @Bind(R.id.section_bottom_bar_swipe_hint)
    lateinit var swipeHintView: TextView

    final override fun getScreenName(): String = "section"

    /**
     * Returns the remote id of the hosted fragment's section. It falls back to the parent's
     * context when there is no fragment or section. restartActivity reuses this value as a section
     * identifier.
     */
    final override fun getDebugContext(): String {
            var section: Section? = null
            sectionFragment?.let {
                section = when (it) {
                    is SectionFragment -> (sectionFragment as SectionFragment).section
                    else -> (sectionFragment as SectionFragment2).section
                }
            }
            return if (section != null) section!!.tocSection.remoteid else super.getDebugContext()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // When the activity is already finishing, all setup is skipped and super.onCreate gets
        // null, so no saved state is restored.
        if (!isFinishing && !finishCalled) {
            super.onCreate(savedInstanceState)
            val intent = intent
            bottomSheetEnabled = true
            if (FlipboardManager.instance.isFirstLaunch) {
                setContentView(R.layout.section_activity_view)
                ButterKnife.bind(this)
                bottomBarCreateAccountView.setOnClickListener {
                    val intent = Intent(this@SectionActivity, FirstLaunchTopicPickerActivity::class.java)
                    intent.putExtra("extra_hide_cover", true)
                    startActivity(intent)
                    topicPickerOpened = true
                }
                bottomBarCreateAccountView.setBackgroundDrawable(CoverUtils.createRippleDrawable(resources.getColor(R.color.popularsearches_category_link_pressed)))
                // Shows the tablet wording of the swipe hint when portrait orientation is not
                // allowed.
                if (!FlipboardApplication.instance.isPortraitOrientationAllowed) {
                    swipeHintView.setText(R.string.first_launch_category_picker_keep_flipping_to_continue_tablet)
                }
                if (FlipboardManager.instance.hasGift()) {
                    gesturesEnabled = false
                }
                // showFins stays true until the first swipe has been recorded. After that, the
                // flipper moves straight to the create-account view unless it is already showing.
                val showFins = !FlipboardManager.instance.preferences.getBoolean("has_swiped_in_section", false)
                if (!showFins && bottomBarViewFlipper.currentView != bottomBarCreateAccountView) {
                    bottomBarViewFlipper.showNext()
                } else {
                    // Listens for FLIP_WILL_COMPLETE and FLIPS_IDLE until DESTROY. The first event
                    // with pageIndex above 0 advances the flipper, saves the swipe flag and ends
                    // the subscription.
                    val compositeSubscription = FlipUtil.messages.observeOnly(FlipUtil.Message.FLIP_WILL_COMPLETE, FlipUtil.Message.FLIPS_IDLE).compose(RxLifecycle.bindUntilActivityEvent<FlipEvent>(lifecycle(), ActivityEvent.DESTROY)).subscribeOn(AndroidSchedulers.mainThread())
                    compositeSubscription.subscribe(object : SimpleSubscriber<Any>() {
                        override fun onNext(o: Any) {
                            if ((o as FlipEvent).pageIndex > 0) {
                                if (bottomBarViewFlipper.currentView != bottomBarCreateAccountView) {
                                    bottomBarViewFlipper.showNext()
                                    FlipboardManager.instance.preferences.edit().putBoolean("has_swiped_in_section", true).apply()
                                    // the hint only needs to react to the first swipe
                                    unsubscribe()
                                }
                            }
                        }
                    })
                }
            } else {
                setContentView(R.layout.fragment_container)
            }

            // On a fresh start the fragment is built from the "sid" and "source" extras. On
            // recreation the fragment manager has already restored it, so it is looked up by tag
            // to avoid adding a second copy.
            if (savedInstanceState == null) {
                val sectionIdentifier = intent.getStringExtra("sid")
                val source = intent.getStringExtra("source")
                if (FlipboardManager.instance.preferences.getBoolean("use_new_section_view", false)) {
                    // The !! throws if the "sid" extra is absent; the legacy branch passes it on
                    // as nullable.
                    sectionFragment = SectionFragment2.newInstance(sectionIdentifier!!, source)
                } else {
                    val launchedFromSamsung = intent.getBooleanExtra("extra_launched_from_samsung", false)
                    val launchedBySstream = intent.getBooleanExtra("launched_by_sstream", false)
                    sectionFragment = SectionFragment.newInstance(sectionIdentifier, launchedFromSamsung, launchedBySstream, -1, source)
                }
                supportFragmentManager.beginTransaction().add(R.id.fragment_container, sectionFragment!!, "section").commit()
            } else {
                sectionFragment = supportFragmentManager.findFragmentByTag("section") as BaseVisibleFragment?
            }
            // Runs on both fresh and restored starts.
            SectionFragment.showContributorHint(this, intent)
        } else {
            super.onCreate(null)
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the flag so each resume-to-pause span is measured on its own.
        topicPickerOpened = false
        if (FlipboardManager.instance.hasGift()) {
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch).set(UsageEvent.CommonEventData.type, "cover").set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.gift).submit()
        }
    }

    override fun onStart() {
        super.onStart()
        if (intent.getBooleanExtra("should_finish_other_section_activites", false)) {
            // After 300 ms, finishes every other live SectionActivity. It then removes the extra
            // so that a later onStart of this activity does not repeat the sweep.
            FlipboardManager.instance.postDelayedToMain(300L, Runnable {
                forEachInstance(SectionActivity::class.java, Callback<SectionActivity> { activity: SectionActivity ->
                    if (activity !== this@SectionActivity) {
                        activity.finish()
                    }
                })
                intent.removeExtra("should_finish_other_section_activites")
            })
        }
    }

    final override fun restartActivity() {
        // Reloads by passing the debug context as the identifier, which is the current section's
        // remote id when a section exists.
        showSection(debugContext, "recreate")
    }

    fun onBackToTopClicked(button: View?) {
        // Only the legacy fragment supports back-to-top; a null button or another fragment type
        // does nothing.
        if (sectionFragment != null && button != null && sectionFragment is SectionFragment) {
            (sectionFragment as SectionFragment).onBackToTopClicked()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The fragment gets first refusal and the parent runs only if the fragment did not handle
        // the item. The fragment's result is returned either way, and the !! throws when no
        // fragment is hosted.
        val handled = sectionFragment!!.onOptionsItemSelected(item)
        if (!handled) {
            super.onOptionsItemSelected(item)
        }
        return handled
    }

    /**
     * Replaces the hosted fragment. Unlike onCreate, the legacy path builds SectionFragment
     * directly from a Bundle, with no launch-source flags.
     */
    fun showSection(sectionIdentifier: String, source: String) {
        if (FlipboardManager.instance.preferences.getBoolean("use_new_section_view", false)) {
            sectionFragment = SectionFragment2.newInstance(sectionIdentifier!!, source)
        } else {
            val sectionFragment = SectionFragment()
            val args = Bundle(2)
            args.putString("sid", sectionIdentifier)
            // A blank source is only logged, so the fragment receives no "source" key at all.
            if (CommonUtils.isBlank(source)) {
                log.d("\"from\" source not provided for section view event with identifier %s", sectionIdentifier)
            } else {
                args.putString("source", source)
            }
            sectionFragment.arguments = args
            this.sectionFragment = sectionFragment
        }
        // Keeps the "section" tag so that the lookup in onCreate after recreation finds the new
        // fragment.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, this.sectionFragment!!, "section").commit()
    }

    /**
     * For the legacy fragment this returns page 0's bitmap only when a flipView exists, the
     * section has a cover and index 0 is showing; otherwise it returns null. Other fragments use
     * the parent's transition.
     */
    final override fun getFlipTransition(): PageBitmap? {
        val pageBitmap = when (sectionFragment) {
            is SectionFragment -> {
                val sectionFragment = sectionFragment as SectionFragment
                if (sectionFragment.flipView != null && sectionFragment.section.hasSectionCover() && sectionFragment.flipView!!.currentViewIndex == 0) {
                    sectionFragment.flipView!!.getPageInfo(0)
                } else {
                    null
                }
            }
            else -> super.getFlipTransition()
        }
        return pageBitmap
    }

    final override fun showDebugOptions(): Boolean {
        val dialog = SimpleDialogFragment()
        dialog.title = "Section debug options"
        dialog.items = arrayOf("Show possible layouts")
        dialog.listener = object : DialogListenerAdapter() {
            // The dialog has a single item, so any selection opens DebugLayoutActivity.
            override fun onItemSelected(dialog: DialogFragment?, item: Int) {
                startActivity(Intent(this@SectionActivity, DebugLayoutActivity::class.java))
            }
        }
        dialog.show(supportFragmentManager, "section_debug")
        return true
    }

    fun onPageboxClick(view: View?) {
        // Clicks are ignored while the device is tilted or when the view is null.
        if (!FlipboardManager.instance.isTilted && view != null) {
            when (sectionFragment) {
                is SectionFragment -> (sectionFragment as SectionFragment).onPageboxClick(view)
                else -> (sectionFragment as SectionFragment2).onPageboxClick(view)
            }
        }
    }

    fun onComposeClicked(view: View) {
        val intent = Intent(this, ComposeActivity::class.java)
        // The section id extra is added only when section is non-null.
        section?.let { intent.putExtra("extra_section_id", it.tocSection.remoteid) }
        startActivity(intent)
    }

    fun onAudioControlClicked(view: View) {
        val intent = Intent(this, AudioPlayerActivity::class.java)
        startActivity(intent)
    }

    final override fun onFeedItemChanged(feedItem: FeedItem) {
        super.onFeedItemChanged(feedItem)
        val sectionFragment = sectionFragment
        // The legacy fragment redraws its cover and refreshes its flip view. SectionFragment2 gets
        // onFlipStart, and the safe cast skips any other type.
        when (sectionFragment) {
            is SectionFragment -> {
                sectionFragment.showSectionCover()
                (sectionFragment.flipView as FlipTarget?)?.refresh()
            }
            else -> (sectionFragment as? SectionFragment2)?.onFlipStart()
        }
    }

    fun onSectionButton(button: View) {
        SocialHelper.openSectionForItem(button.tag as FeedItem, this, "item-album")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (sectionFragment != null) {
            // Masking keeps the low 16 bits, so 0x00010005 becomes 5. This is the request code a
            // fragment passed when it started an activity through the support library.
            sectionFragment!!.onActivityResult(requestCode and 0xffff, resultCode, data)
        }
    }

    override fun onSearchRequested(): Boolean {
        var handled = true
        // Tablets open the search activity. On phones a magazine section opens discovery, and any
        // other section uses the default search, whose result is returned; section!! throws if
        // there is no section.
        if (FlipboardApplication.instance.isTabletLayout) {
            val searchIntent = Intent(this, SearchTabletActivity::class.java)
            startActivity(searchIntent)
        } else {
            val section = section
            if (section!!.isMagazine()) {
                showDiscovery()
            } else {
                handled = super.onSearchRequested()
            }
        }
        return handled
    }

    fun onShareClicked(view: View) {
        // Shares only when the view's tag holds a FeedItem.
        if (view.tag != null && view.tag is FeedItem) {
            SocialHelper.shareToApps(this, view.tag as FeedItem, section, "layout", null)
        }
    }

    final override fun getCurrentItems(): List<FeedItem>? {
        // Null when no fragment is hosted.
        return if (sectionFragment != null) sectionFragment!!.feedItems else null
    }

    final override fun refreshUserState() {
        super.refreshUserState()
        // For the legacy fragment with a flip view and a section, it reloads only when the section
        // has no items.
        when (sectionFragment) {
            is SectionFragment -> {
                val sectionFragment = sectionFragment as SectionFragment
                if (sectionFragment.flipView != null && sectionFragment.section != null) {
                    val sectionIsEmpty = sectionFragment.section.items.isEmpty()
                    if (sectionIsEmpty) {
                        sectionFragment.refreshSection()
                    }
                }
            }
        }
    }

    override fun onPause() {
        // Pairs with the enter event in onResume and reports whether the topic picker was opened
        // in between.
        if (FlipboardManager.instance.hasGift()) {
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "cover")
                    .set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.gift)
                    .set(UsageEvent.CommonEventData.success, if (topicPickerOpened) 1 else 0)
                    .submit()
        }
        super.onPause()
    }

    fun showDiscovery() {
        // Adds DiscoveryFragment only when isDebug is set; otherwise nothing happens, though
        // onSearchRequested still returns true.
        if (FlipboardManager.instance.isDebug) {
            val section = section
            val discoveryFragment = DiscoveryFragment()
            // The transaction is not added to the back stack, so back does not remove the
            // fragment.
            supportFragmentManager.beginTransaction().disallowAddToBackStack().add(R.id.fragment_container, discoveryFragment).commit()
        }
    }
}
