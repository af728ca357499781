/*
 * Filter behind the search box. performFiltering builds the matching subset of allItems, and
 * publishResults copies it into visibleItems and refreshes the list.
 */
package flipboard.activities;

import android.widget.Filter;

import flipboard.model.Commentary;

import java.util.ArrayList;
import java.util.List;

final class MagazineContributorsFragment$ContributorsAdapter$1 extends Filter {
    final MagazineContributorsFragment.ContributorsAdapter adapter;

    MagazineContributorsFragment$ContributorsAdapter$1(MagazineContributorsFragment.ContributorsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected final Filter.FilterResults performFiltering(CharSequence constraint) {
        List<Commentary> list;
        if (constraint.length() == 0) {
            // An empty query returns the allItems list itself rather than a copy.
            list = this.adapter.allItems;
        } else {
            // Case-insensitive match on the display name
            String query = constraint.toString().toLowerCase();
            list = new ArrayList<>();
            for (Commentary commentary : this.adapter.allItems) {
                // Header rows are tested by their text too, so a header stays only when its own
                // text contains the query. For the query "an", a member named "Dana" matches.
                if (commentary.authorDisplayName.toLowerCase().contains(query)) {
                    list.add(commentary);
                }
            }
        }
        Filter.FilterResults results = new Filter.FilterResults();
        results.values = list;
        results.count = list.size();
        return results;
    }

    @Override
    protected final void publishResults(CharSequence constraint, Filter.FilterResults results) {
        // For an empty query results.values is allItems, a different list, so clearing
        // visibleItems first loses nothing.
        this.adapter.visibleItems.clear();
        this.adapter.visibleItems.addAll((List) results.values);
        this.adapter.notifyDataSetChanged();
    }
}
