/*
 * Filter that drops a null group and a group whose child list is null or empty, so the next mapper
 * always gets children to choose from.
 */
package flipboard.activities;

import flipboard.model.FeedItem;
import rx.functions.Func1;

final class DetailActivity$18$5 implements Func1 {
    final DetailActivityClosure18 parent;

    DetailActivity$18$5(DetailActivityClosure18 parent) {
        this.parent = parent;
    }

    @Override
    public final Object call(Object object) {
        FeedItem result = (FeedItem) object;
        return Boolean.valueOf((result == null || result.items == null || result.items.isEmpty()) ? false : true);
    }
}
