/*
 * Maps a feed item of type list to Observable.a of its referredByItems, and any other feed item to
 * Observable.a of the item itself.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import rx.Observable;
import rx.functions.Func1;

final class ReferredItemsMapper implements Func1 {
    final SectionPageView page;

    ReferredItemsMapper(SectionPageView sectionPageView) {
        this.page = sectionPageView;
    }

    @Override
    public final Object call(Object obj) {
        FeedItem feedItem = (FeedItem) obj;
        return feedItem.isType("list") ? Observable.from(feedItem.referredByItems) : Observable.just(feedItem);
    }
}
