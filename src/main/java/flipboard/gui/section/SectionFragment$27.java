/*
 * Runs after pages are added. It refreshes the scrubber, forces each flip child to redraw, clears
 * the addingPages flag and optionally resets to the first page. It then inserts ads, loads more if
 * needed, appends a refresh page to a finished feed, and shows the loading view or queues a
 * rate-me item. The addingPages flag is cleared on both branches.
 */
package flipboard.gui.section;

import android.content.SharedPreferences;

import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlipChildView;
import flipboard.app.flipping.FlipTarget;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;
import rx.functions.Action0;

final class SectionFragment$27 implements Action0 {

    final SectionFragment fragment;
    final boolean resetIndex;
    final boolean animate;

    SectionFragment$27(SectionFragment sectionFragment, boolean resetIndex, boolean animate) {
        this.fragment = sectionFragment;
        this.resetIndex = resetIndex;
        this.animate = animate;
    }

    @Override
    public final void call() {
        this.fragment.setScrubberPosition(this.fragment.currentIndex);
        FlipTarget flipView = this.fragment.flipView;
        if (flipView != null) {
            this.fragment.setScrubberPages(this.fragment.groups.size());
            for (FlipChildView flippableView : flipView.getFlippableViews()) {
                // Only views not already marked needsRedraw ask their parent FlipTarget to render;
                // views already marked only get new timestamps.
                boolean wasThisInvalidated = !flippableView.needsRedraw;
                flippableView.lastLargeInvalidateTime = System.currentTimeMillis();
                flippableView.lastInvalidateTime = flippableView.lastLargeInvalidateTime;
                flippableView.invalidated = true;
                flippableView.needsRedraw = true;
                if (wasThisInvalidated) {
                    ((FlipTarget) flippableView.getParent()).requestRender();
                }
            }
            flipView.redrawFrom(0);
            // getAndSet clears the flag and returns its old value, so false means this ran without
            // a matching start, and only a warning is logged.
            if (!this.fragment.addingPages.getAndSet(false)) {
                Log.main.warn("Oops: just done updating, but according to the boolean we weren't updating at all.");
            }
            this.fragment.checkViewGroupSizes("adding pages");
            if (this.resetIndex) {
                if (this.animate) {
                    flipView.flipToStart();
                } else {
                    flipView.setCurrentViewIndex(0);
                }
                this.fragment.setCurrentIndex(0);
            }
            this.fragment.insertAdPage(this.fragment.adManager);
            this.fragment.loadMoreIfNeeded();
            // Applies when the section has reached its end, or when a pending refresh finds it up
            // to date with no ungrouped items, provided the flip view and its views list exist.
            if ((this.fragment.section.endReached || (this.fragment.pendingRefresh && this.fragment.section.isUpToDate() && this.fragment.ungroupedItems.isEmpty())) && !(this.fragment.flipView == null || this.fragment.flipView.getFlippableViews() == null)) {
                FlipChildView pageView = (FlipChildView) this.fragment.flipView.getFlippableViews().get(this.fragment.flipView.getFlippableViews().size() - 1);
                pageView.ensureChild();
                // The last page's child is built first. The refresh page is appended only if that
                // child exists and the fragment is not yet initialized, and ad pages are cleared
                // before it.
                if (pageView.getChild() != null && !this.fragment.initialized) {
                    SectionFragment.clearAdPages(this.fragment);
                    Group refreshGroup = SectionTemplates.createRefreshGroup(this.fragment.section);
                    this.fragment.addGroup(refreshGroup);
                    SectionPageView page = SectionFragment.createGroupPage(this.fragment, this.fragment.flipView.getContext(), refreshGroup);
                    page.configureHeader(this.fragment.clickListener);
                    page.setScrubber(this.fragment.scrubber);
                    this.fragment.flipView.appendPage(page);
                }
            }
            if (this.fragment.groups.isEmpty() && this.fragment.loadingView != null) {
                // With no groups the loading view shows, except for profile feeds while magazines
                // are enabled.
                if (!"profile".equals(this.fragment.section.tocSection.feedType) || FlipboardManager.isMagazineDisabled()) {
                    this.fragment.loadingView.show();
                }
            } else if (SectionFragment.sessionFlag.getAndSet(false)) {
                FeedItem syntheticRateMe = new FeedItem();
                syntheticRateMe.type = "synthetic-rate-me";
                syntheticRateMe.id = "synthethic-rate-me-".concat(String.valueOf(System.currentTimeMillis()));
                this.fragment.ungroupedItems.add(0, syntheticRateMe);
                SharedPreferences.Editor edit = FlipboardManager.instance.preferences.edit();
                edit.putInt("rate_launch", FlipboardApplication.getLaunchCount()).putLong("rate_time", System.currentTimeMillis()).apply();
            }
        } else {
            this.fragment.addingPages.set(false);
        }
    }
}
