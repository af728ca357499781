/*
 * Final subscriber of DetailActivityClosure18's chain, run on the main thread, that receives a
 * title and a list of related posts and appends them as an end card page after the pages already
 * in the flip view.
 */
package flipboard.activities;

import android.util.Pair;
import android.view.View;

import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.SimplePostItemList;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.rx.SimpleSubscriber;

import java.util.List;

final class DetailActivity$18$2 extends SimpleSubscriber {
    final DetailActivityClosure18 parent;
    final Section section;

    DetailActivity$18$2(DetailActivityClosure18 parent, Section section) {
        this.parent = parent;
        this.section = section;
    }

    @Override
    public final void onNext(Object object) {
        Pair<CharSequence, List<FeedItem>> result = (Pair) object;
        // The end card is tied to the activity's currentItem2 and to the label passed as the last
        // argument.
        SimplePostItemList coverPage = SimplePostItemList.create(this.parent.activity, result.first, result.second, this.section, this.parent.activity.currentItem2, "partner_end_card");
        this.parent.activity.flipView.appendFlippableView(coverPage);
        // Appending adds a page, so a magazine-style detail page on screen is told its page count
        // grew by one to keep its count in step.
        View currentPageView = this.parent.activity.flipView.getCurrentView().getChild();
        if (currentPageView instanceof FlipmagDetailView) {
            ((FlipmagDetailView) currentPageView).bridge.incrementPageCount();
        }
        // Reaching the end is marked only after a card was actually appended.
        DetailActivity.markReachedEnd(this.parent.activity);
    }

    /**
     * On error nothing is appended and the end is not marked.
     */
    @Override
    public final void onError(Throwable error) {
    }
}
