/*
 * Base for RecyclerView adapters that keep their items in a list and share an inflater and the
 * key of the next page to load (null when there is none); the item count is the list size.
 */
package flipboard.activities;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

abstract class ItemListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final List<T> items = new ArrayList<>();
    protected final LayoutInflater inflater;
    protected String pageKey;

    public ItemListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so position 4 reports id 4 whatever item sits there.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final String getPageKey() {
        return pageKey;
    }

    public final void setPageKey(String value) {
        pageKey = value;
    }
}
