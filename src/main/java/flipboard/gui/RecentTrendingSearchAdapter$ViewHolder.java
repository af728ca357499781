package flipboard.gui;

import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Holder for a single search-term row, which caches its text view.
 */
class RecentTrendingSearchAdapter$ViewHolder {
    @Bind(R.id.recent_trending_search_item_text)
    FLTextView itemTitle;

    public RecentTrendingSearchAdapter$ViewHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
