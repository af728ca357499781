/*
 * Search result item that stands for one category row, shown collapsed until expanded. Its results
 * wait in pendingItems. expand swaps the category row in the search adapter for those results,
 * sorted with the search view as comparator. compareTo puts categories with higher categoryWeight
 * first and breaks ties by category name.
 */
package flipboard.gui;

import flipboard.model.SearchResultItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Search result with category view.
 */
public final class SearchCategory extends SearchResultItem implements Comparable {
    List<SearchResultItem> pendingItems = new ArrayList<>();
    List<SearchResultItem> items = new ArrayList<>();
    final FLSearchView searchView;
    boolean collapsed;

    @Override
    public final int compareTo(Object o) {
        SearchResultItem other = (SearchResultItem) o;
        // Example: weights 2.0 and 1.0 give -1, so the heavier category sorts first. With equal
        // weights the category strings decide.
        return categoryWeight > other.categoryWeight ? -1 : (categoryWeight < other.categoryWeight ? 1 : (category.compareTo(other.category)));
    }

    public SearchCategory(FLSearchView flSearchView, String category, float categoryWeight, float categoryListWeight) {
        this.searchView = flSearchView;
        this.category = category;
        this.categoryWeight = categoryWeight;
        this.categoryListWeight = categoryListWeight;
        this.collapsed = true;
        this.feedType = FEED_TYPE_COLLAPSED;
    }

    public final void expand() {
        if (collapsed) {
            collapsed = false;
            items.remove(this);
            // The pending items are inserted at this row's former position, one after another, so
            // they take its place in sorted order.
            int startPosition = searchView.searchAdapter.items.indexOf(this);
            searchView.searchAdapter.items.remove(startPosition);

            // Sort the pending items here before we put them into search result view
            Collections.sort(pendingItems, searchView);
            for (SearchResultItem item : pendingItems) {
                items.add(item);
                searchView.searchAdapter.addItemAt(startPosition++, item);
            }
            pendingItems.clear();

            Collections.sort(items, searchView);
        }
    }
}
