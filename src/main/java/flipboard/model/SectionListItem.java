/*
 * Represents a section entry in the content drawer that can open into child sections. A child list
 * is built either eagerly from a FeedItem tree or on first request from the nested items list. The
 * folder, disabled and hidden-image answers come from this entry's own fields.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.List;

public class SectionListItem extends ContentDrawerListItemSection {
    public String type;
    public boolean disabled;
    public boolean _default;
    public Image image;
    public Author author;
    public boolean imageURLHiddenInList;
    public ConfigBrick brick;
    public boolean showInline;
    public List<SectionListItem> items;
    public String pageKey;

    public SectionListItem() {

    }

    /**
     * Copies title, remoteid and pageKey, then turns each nested FeedItem into a SectionListItem,
     * recursively, so the whole tree is built here; with no nested items, children stays null.
     */
    public SectionListItem(FeedItem item) {
        title = item.title;
        remoteid = item.remoteid;
        pageKey = item.pageKey;

        if (item.items != null) {
            int size = item.items.size();
            // Pre-sized to the known child count, so the list does not grow while it fills.
            children =  new ArrayList<ContentDrawerListItem>(size);
            for (int i = 0; i < size; i++) {
                children.add(new SectionListItem(item.items.get(i)));
            }
        }
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        // Built only once and then cached in children; if the constructor already filled children,
        // items is never consulted.
        if (children == null && items != null) {
            children = SectionListResult.addInlineChildren(items);
        }
        return children;
    }

    @Override
    public boolean isFolder() {
        // A pageKey makes this entry a folder even when the base class says it has no children.
        return super.isFolder() || pageKey != null;
    }

    @Override
    public int getItemType() {
        return 8;
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public boolean hideImageURL() {
        return imageURLHiddenInList;
    }
}
