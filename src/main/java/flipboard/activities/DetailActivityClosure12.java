/*
 * Handles flip events for the detail flip view. A will-complete flip goes to the activity's
 * handleFlip. A finished flip trims the page window when more than maxLoadPages pages are loaded.
 * With metering on, it also removes every interstitial whose access check is not COUNTED.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipUtil;
import flipboard.gui.Interstitial;
import flipboard.util.MeteringHelper;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

final class DetailActivityClosure12 implements Action1 {
    final DetailActivity activity;

    DetailActivityClosure12(DetailActivity detailActivity) {
        this.activity = detailActivity;
    }

    @Override
    public final void call(Object object) {
        FlipEvent event = (FlipEvent) object;
        FlipUtil.Direction direction = event.direction;
        if (event.message == FlipUtil.Message.FLIP_WILL_COMPLETE) {
            this.activity.handleFlip(direction);
        } else if (event.message == FlipUtil.Message.FLIP_FINISHED) {
            // At most one page is removed per finished flip, so the count moves toward
            // maxLoadPages one flip at a time.
            int pageCount = this.activity.loadedPageCount;
            if (pageCount > this.activity.maxLoadPages) {
                DetailActivity.log.debug("and even removing one");
                // After a forward flip the page at index 0 is dropped only when the reader is past
                // it; at current index 3, page 0 goes and loadedPageCount drops by one.
                if (direction == FlipUtil.Direction.NEXT && this.activity.flipView.getCurrentViewIndex() > 0) {
                    this.activity.flipView.removePage(0);
                    pageCount = this.activity.loadedPageCount - 1;
                    this.activity.loadedPageCount = pageCount;
                } else if (direction == FlipUtil.Direction.PREVIOUS && this.activity.flipView.getNumberOfPages() - this.activity.flipView.getCurrentViewIndex() - 1 > this.activity.maxPrefetchPages) {
                    this.activity.flipView.removePage(this.activity.flipView.getNumberOfPages() - 1);
                    pageCount = this.activity.loadedPageCount - 1;
                    this.activity.loadedPageCount = pageCount;
                }
            }
            int numPages = this.activity.flipView.getNumberOfPages();
            DetailActivity.log.debugFormat("Number of pages: %d, current index: %d", Integer.valueOf(numPages), Integer.valueOf(this.activity.flipView.getCurrentViewIndex()));
            if (this.activity.meteringEnabled) {
                // Views are gathered first and removed after the loop, because removing while
                // indexing would shift the indices still to be visited.
                List<View> unsubscribedInterstitials = new ArrayList<>(numPages);
                for (int index = 0; index < numPages; index++) {
                    View view = this.activity.flipView.getFlippableChildAt(index);
                    if (view instanceof Interstitial) {
                        Interstitial i = (Interstitial) view;
                        if (MeteringHelper.checkAccess(i.getContext(), i.service) != MeteringHelper.AccessType.COUNTED) {
                            // Each interstitial removed here gets readArticle as its exit path
                            // first.
                            i.setExitPath(MeteringHelper.ExitPath.readArticle);
                            unsubscribedInterstitials.add(view);
                        }
                    }
                }
                for (View v : unsubscribedInterstitials) {
                    this.activity.flipView.removeFlippableView(v);
                }
            }
        }
    }
}
