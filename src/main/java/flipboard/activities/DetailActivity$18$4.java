/*
 * Mapper that turns a group item into a pair of its title and at most five of its child posts,
 * used to fill the end card.
 */
package flipboard.activities;

import android.util.Pair;

import flipboard.gui.section.CoverUtils;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

final class DetailActivity$18$4 implements Func1 {
    final DetailActivityClosure18 parent;
    final Section section;

    DetailActivity$18$4(DetailActivityClosure18 parent, Section section) {
        this.parent = parent;
        this.section = section;
    }

    @Override
    public final Object call(Object object) {
        List<FeedItem> resultItems = new ArrayList<>();
        FeedItem item = (FeedItem) object;
        List<FeedItem> items = item.items;
        // Five picks in total, or four more after a best match is placed first, so the list never
        // exceeds five.
        int count = 5;
        User currentUser = FlipboardManager.instance.currentUser;
        String remoteid = this.section.tocSection.remoteid;
        // CoverUtils picks the best match against the link's remoteid; when one is found it leads
        // the list.
        FeedItem bestResult = CoverUtils.findBestItem(this.parent.link.remoteid, items);
        if (bestResult != null) {
            count = 4;
            resultItems.add(bestResult);
        }
        for (FeedItem candidate : items) {
            if (count <= 0) {
                break;
            }
            // Skips the best match already added, items that are not posts, and items the current
            // user muted for this section; with a best match and six posts the result holds the
            // match plus the first four others.
            if (candidate != bestResult && candidate.isPost() && !currentUser.isItemMuted(candidate, remoteid)) {
                resultItems.add(candidate);
                count--;
            }
        }
        // The pair's first value is the group's title and its second is the picked posts.
        return new Pair(item.title, resultItems);
    }
}
