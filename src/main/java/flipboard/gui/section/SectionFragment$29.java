/*
 * Maps a group to the feed items that identify it. With a franchise parent item, that item alone
 * is returned. Otherwise the result is the group's items, with each list-type item replaced by the
 * items that refer to it.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import rx.functions.Func1;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

final class SectionFragment$29 implements Func1 {

    final SectionFragment fragment;

    SectionFragment$29(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object call(Object group) {
        List<FeedItem> identityItems;
        Group cluster = (Group) group;
        if (cluster.franchise != null && cluster.franchise.parentItem != null) {
            // singletonList gives an immutable list, so callers must not add to this result.
            identityItems = Collections.singletonList(cluster.franchise.parentItem);
        } else {
            identityItems = new LinkedList();
            for (FeedItem f : cluster.items) {
                if (f.isType("list")) {
                    identityItems.addAll(f.referredByItems);
                } else {
                    identityItems.add(f);
                }
            }
        }
        return identityItems;
    }
}
