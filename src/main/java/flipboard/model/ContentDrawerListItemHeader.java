/*
 * Holds the title and category of a heading row, and getItemType answers ITEM_TYPE_HEADER to set
 * it apart from other drawer rows.
 */
package flipboard.model;

/**
 * A header row of a drawer list.
 */
public class ContentDrawerListItemHeader extends ContentDrawerListItemBase {
    public String category;

    public ContentDrawerListItemHeader(String title, String category) {
        this.title = title;
        this.category = category;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE_HEADER;
    }
}
