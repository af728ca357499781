/*
 * Runnable that DetailActivityClosure19 posts to the main thread once the wanted item is found, to
 * build the activity's content. An album opens its section and closes this screen. A
 * magazine-style detail view is wrapped in a new flip container that counts completed flips. Any
 * other view is set as the content directly.
 */
package flipboard.activities;

import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlipPage;
import flipboard.app.flipping.FlipUtil;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.toolbox.rx.LifecycleBinder;
import flipboard.util.SocialHelper;
import rx.Observable;

final class DetailActivity$19$1 implements Runnable {
    final DetailActivityClosure19 parent;

    DetailActivity$19$1(DetailActivityClosure19 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // A finishing activity gets no content set.
        if (!this.parent.activity.isFinishing()) {
            FlipPage v;
            DetailActivity detailActivity;
            if (this.parent.activity.currentItem.isAlbum()) {
                SocialHelper.openSectionForItem(this.parent.activity.currentItem, this.parent.activity, this.parent.activity.source);
                this.parent.activity.finish();
                return;
            }
            v = this.parent.activity.createDetailViewForItem(this.parent.activity.currentItem);
            this.parent.activity.applyOrientation();
            detailActivity = this.parent.activity;
            if (v instanceof FlipmagDetailView) {
                detailActivity.flipView = new DetailActivity$2(detailActivity, detailActivity, FlipboardApplication.instance.createPullRefreshConfig());
                // Each FLIP_WILL_COMPLETE message raises flipCountSinceView through
                // DetailActivity$4, and the lifecycle binding ends the stream along with the
                // activity.
                Observable flipCompletions = detailActivity.flipView.messages.observeOnly(new FlipUtil.Message[]{FlipUtil.Message.FLIP_WILL_COMPLETE}).compose(LifecycleBinder.bindActivity(detailActivity)).doOnNext(new DetailActivity$4(detailActivity));
                // Subscribing starts the stream; DetailActivity$3 only ignores errors.
                flipCompletions.subscribe(new DetailActivity$3(detailActivity));
                detailActivity.flipView.setShouldHaveFlipToRefresh(false);
                // The first page is counted in loadedPageCount, which DetailActivityClosure12
                // compares with maxLoadPages when it trims pages.
                detailActivity.flipView.addFlippableView(-1, v, null);
                detailActivity.loadedPageCount++;
                // The flip view becomes both the flipper and the content view; the return skips
                // the plain setContentView below.
                detailActivity.setFlipper(detailActivity.flipView);
                detailActivity.setContentView(detailActivity.flipView);
                return;
            }
            detailActivity.setContentView(v.getView());
        }
    }
}
