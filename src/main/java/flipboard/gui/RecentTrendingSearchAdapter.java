/*
 * List adapter that shows recent and trending searches from one list, with header items marking
 * each section. getItemViewType sorts each position into one of three layouts using the header
 * flag and text. getView then inflates or reuses the matching row and keeps a ButterKnife holder
 * in the view tag. The item list is shared with the clear-click handler, which trims it in place
 * and then asks for a redraw.
 */
package flipboard.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.app.R;
import flipboard.model.RecentTrendingSearchItem;

import java.util.List;
import butterknife.Bind;
import butterknife.ButterKnife;

public final class RecentTrendingSearchAdapter extends BaseAdapter {

    final Context context;

    /**
     * Not final and package-visible because the clear listener calls remove(0) on it directly, so
     * the list passed in must support removal.
     */
    List<RecentTrendingSearchItem> items;

    public RecentTrendingSearchAdapter(Context context, List<RecentTrendingSearchItem> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public final int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0, 1 and 2), so the
        // list keeps a separate recycle pool per layout.
        return 3;
    }

    @Override
    public final int getItemViewType(int position) {
        RecentTrendingSearchItem item = (RecentTrendingSearchItem) getItem(position);

        // Example: a header whose text equals the recent_searches string gives 0, any other header
        // (such as trending) gives 1, and a non-header item gives 2.
        if (!item.isHeaderTitle)
            return 2;
        else if (item.itemText.equals(context.getResources().getString(R.string.recent_searches)))
            return 0;
        else
            return 1;
    }

    @Override
    public final int getCount() {

        return items.size();

    }

    @Override
    public final Object getItem(int position) {

        return items.get(position);

    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == 0) {

            RecentTrendingSearchAdapter.RecentSearchViewHolder recentSearchViewHolder;
            if (convertView != null) {
                recentSearchViewHolder = (RecentTrendingSearchAdapter.RecentSearchViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.recent_search_header, parent, false);
                recentSearchViewHolder = new RecentTrendingSearchAdapter.RecentSearchViewHolder(convertView);
                convertView.setTag(recentSearchViewHolder);
            }

            // A new listener is attached on every bind, replacing whatever the recycled view held
            // before.
            recentSearchViewHolder.clearRecentSearch.setOnClickListener(new RecentTrendingSearchAdapter$1(this));

        } else if (getItemViewType(position) == 1) {
            // The trending header has no holder because nothing in it changes per position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.trending_search_header, parent, false);
            }

        } else {

            RecentTrendingSearchAdapter.ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (RecentTrendingSearchAdapter.ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.recent_trending_item, parent, false);
                viewHolder = new RecentTrendingSearchAdapter.ViewHolder(convertView);
                convertView.setTag(viewHolder);

            }

            viewHolder.itemTitle.setText(((RecentTrendingSearchItem) getItem(position)).itemText);
        }

        return convertView;
    }

    static class RecentSearchViewHolder {
        @Bind(R.id.clear_recent_search)
        FLTextView clearRecentSearch;

        public RecentSearchViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    static class ViewHolder {
        @Bind(R.id.recent_trending_search_item_text)
        FLTextView itemTitle;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
