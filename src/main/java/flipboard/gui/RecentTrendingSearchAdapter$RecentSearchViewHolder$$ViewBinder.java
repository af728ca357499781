/*
 * ButterKnife binder for the recent-search header holder: bind finds the required
 * clear_recent_search view in the source, casts it and stores it in clearRecentSearch, and unbind
 * nulls that field so the holder drops the view reference.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class RecentTrendingSearchAdapter$RecentSearchViewHolder$$ViewBinder<T extends RecentTrendingSearchAdapter.RecentSearchViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.clearRecentSearch = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.clear_recent_search, "field 'clearRecentSearch'"), R.id.clear_recent_search, "field 'clearRecentSearch'");
    }

    @Override
    public void unbind(T target) {
        target.clearRecentSearch = null;
    }
}
