package flipboard.service;

import flipboard.model.FeedItem;

import java.util.List;

import rx.functions.Func1;

/**
 * Keeps the items read from the item cache as the section's items.
 */
final class SectionClosure2 implements Func1<List<FeedItem>, List<FeedItem>> {
    final Section section;

    SectionClosure2(Section section) {
        this.section = section;
    }

    @Override
    public final List<FeedItem> call(List<FeedItem> items) {
        if (section.items == null && items != null) {
            section.setItems(items);
        }
        return items;
    }
}
