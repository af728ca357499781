/*
 * Pass-through mapper on flip events that keeps ad tracking in step with the magazine-style detail
 * page on screen. It creates ads on demand, reports the landed page when flipping goes idle,
 * reports the target page on other messages, and returns the event unchanged.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipUtil;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.model.Ad;
import rx.functions.Func1;

final class DetailActivityClosure17 implements Func1 {
    final DetailActivity activity;
    final int index;

    DetailActivityClosure17(DetailActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final Object call(Object object) {
        return updateAdsForFlip((FlipEvent) object);
    }

    private FlipEvent updateAdsForFlip(FlipEvent flipEvent) {
        if (flipEvent.view != null) {
            View pageView = flipEvent.view.getChild();
            if (pageView instanceof FlipmagDetailView) {
                FlipmagDetailView newView = (FlipmagDetailView) pageView;
                // Without an ad manager, refreshAds is called with false first, so the checks
                // below may find one.
                if (this.activity.adManager == null) {
                    this.activity.refreshAds(this.index, false);
                }
                if (flipEvent.message == FlipUtil.Message.FLIPS_IDLE) {
                    int currentPageIndex = newView.getCurrentPage();
                    // Once set, itemViewedPending stays true; landing on the last page sets it, as
                    // page index 4 of a 5-page view does.
                    this.activity.itemViewedPending = this.activity.itemViewedPending || currentPageIndex == newView.getPageCount() - 1;
                    if (this.activity.adManager != null) {
                        Ad ad = this.activity.adsByPage.get(currentPageIndex);
                        this.activity.adManager.onPageLanded(currentPageIndex, ad, 0);
                        // pagesSinceLastAd is copied from the manager's pagesShown after the
                        // landing is recorded.
                        this.activity.pagesSinceLastAd = this.activity.adManager.pagesShown;
                    }
                } else {
                    // For any other message the index of the page being flipped to is reported as
                    // a navigation action.
                    int nextPageIndex = newView.getNextViewIndex();
                    if (this.activity.adManager != null) {
                        this.activity.adManager.onNavigationAction(nextPageIndex);
                    }
                }
            }
        }
        return flipEvent;
    }
}
