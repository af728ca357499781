/*
 * Mapper that returns the first group item in a section's item list, or null when there is none;
 * the next filter in DetailActivityClosure18's chain drops that null.
 */
package flipboard.activities;

import flipboard.model.FeedItem;
import rx.functions.Func1;

import java.util.List;

final class DetailActivity$18$6 implements Func1 {
    final DetailActivityClosure18 parent;

    DetailActivity$18$6(DetailActivityClosure18 parent) {
        this.parent = parent;
    }

    @Override
    public final Object call(Object object) {
        for (FeedItem item : (List<FeedItem>) object) {
            if (item.isGroup()) {
                return item;
            }
        }
        return null;
    }
}
