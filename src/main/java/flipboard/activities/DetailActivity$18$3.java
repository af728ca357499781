/*
 * Filter in DetailActivityClosure18's chain that passes a title and posts pair only when it holds
 * at least three posts; with two posts it returns false and no end card is built.
 */
package flipboard.activities;

import android.util.Pair;

import flipboard.model.FeedItem;
import rx.functions.Func1;

import java.util.List;

final class DetailActivity$18$3 implements Func1 {
    final DetailActivityClosure18 parent;

    DetailActivity$18$3(DetailActivityClosure18 parent) {
        this.parent = parent;
    }

    @Override
    public final Object call(Object object) {
        Pair<CharSequence, List<FeedItem>> result = (Pair) object;
        return Boolean.valueOf(result.second.size() > 2);
    }
}
