/*
 * Opens the section for a clicked search result. The item is read from the clicked view's tag,
 * wrapped in a new Section, logged as a search event with the current query and opened, and then
 * the query is saved as a recent search.
 */
package flipboard.gui;

import android.view.View;

import flipboard.usage.ActionQueue;
import flipboard.model.SearchResultItem;
import flipboard.service.Section;

final class FLSearchViewClosure2 implements View.OnClickListener {
    final FLSearchView searchView;

    FLSearchViewClosure2(FLSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view's tag must hold a SearchResultItem, or this cast throws.
        SearchResultItem searchResultItem = (SearchResultItem) view.getTag();
        Section section = new Section(searchResultItem);
        ActionQueue.createSearchEvent(this.searchView.searchManager.query, searchResultItem, 0);
        FLSearchView.openSection(this.searchView, section);
        this.searchView.saveRecentSearch();
    }
}
