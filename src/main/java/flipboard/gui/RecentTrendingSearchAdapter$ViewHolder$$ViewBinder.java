/*
 * ButterKnife binder for the plain row holder: bind finds the required
 * recent_trending_search_item_text view, casts it and stores it in itemTitle, and unbind nulls
 * that field so the view is released.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class RecentTrendingSearchAdapter$ViewHolder$$ViewBinder<T extends RecentTrendingSearchAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.itemTitle = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.recent_trending_search_item_text, "field 'itemTitle'"), R.id.recent_trending_search_item_text, "field 'itemTitle'");
    }

    @Override
    public void unbind(T target) {
        target.itemTitle = null;
    }
}
