/*
 * Rx mapping function that turns a section into its cached feed items by asking SectionItemCache
 * for them.
 */
package flipboard.io;

import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.List;

import rx.functions.Func1;

public final class CachedItemsLoader implements Func1<Section, List<FeedItem>> {
    @Override
    public final List<FeedItem> call(Section section) {
        return SectionItemCache.getItemsForSection(section);
    }
}
