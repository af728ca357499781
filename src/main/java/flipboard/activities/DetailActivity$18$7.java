/*
 * Filter at the head of DetailActivityClosure18's chain that passes only lists that are non-null
 * and non-empty, so the group search never iterates a null list.
 */
package flipboard.activities;

import flipboard.model.FeedItem;
import rx.functions.Func1;

import java.util.List;

final class DetailActivity$18$7 implements Func1 {
    final DetailActivityClosure18 parent;

    DetailActivity$18$7(DetailActivityClosure18 parent) {
        this.parent = parent;
    }

    @Override
    public final Object call(Object object) {
        List<FeedItem> items = (List) object;
        return Boolean.valueOf(items != null && !items.isEmpty());
    }
}
