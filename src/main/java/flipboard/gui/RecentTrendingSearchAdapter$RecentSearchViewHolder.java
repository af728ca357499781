package flipboard.gui;

import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Holder for the recent-searches header; its clear control gets its click listener in getView.
 */
class RecentTrendingSearchAdapter$RecentSearchViewHolder {
    @Bind(R.id.clear_recent_search)
    FLTextView clearRecentSearch;

    public RecentTrendingSearchAdapter$RecentSearchViewHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
