/*
 * Callbacks for a refresh, loaded search categories with a long value, and item id changes.
 */
package flipboard.gui;

import flipboard.model.SearchResultCategory;

import java.util.List;

public interface SearchResultListener {
    void onRefresh();
    void onCategoriesLoaded(final List<SearchResultCategory> categories, final long current);
    void onItemIdChanged(final long itemId);

}
