/*
 * Models a header row in search results that carries the category it introduces and the service it
 * came from. Title and description go to the drawer-header base class; the other fields are kept
 * here. The header kind tells the top-results header from the category headers.
 */
package flipboard.model;

public class SearchResultHeader extends ContentDrawerListItemHeader {

    public SearchResultHeader.HeaderType type;
    public String categoryList;
    public String categoryTitle;
    public String service;

    public SearchResultHeader(SearchResultHeader.HeaderType type, String categoryList, String categoryTitle, String title, String description, String service) {
        super(title, description);
        this.service = service;
        this.type = type;
        this.categoryList = categoryList;
        this.categoryTitle = categoryTitle;
    }

    @Override
    public int getItemType() {
        // Fixed list-item type code for this header; SectionListItem uses 8.
        return 12;
    }

    /**
     * Top is the header of the top results; the others head a result category.
     */
    public enum HeaderType {
        Top, Category
    }
}
