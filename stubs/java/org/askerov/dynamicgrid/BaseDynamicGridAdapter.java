/*
 * Stand-in for DynamicGrid's BaseDynamicGridAdapter (org.askerov.dynamicgrid, not served): a list
 * adapter for DynamicGridView whose items keep stable ids, so a dragged item can be followed while
 * the items are reordered.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context context;
    private int columnCount;
    private final ArrayList<Object> items = new ArrayList<>();
    private final HashMap<Object, Integer> stableIds = new HashMap<>();
    private int nextStableId;

    protected BaseDynamicGridAdapter(Context context, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
    }

    /** Replaces all items. */
    public void set(List<?> items) {
        this.items.clear();
        stableIds.clear();
        for (Object item : items) {
            addStableId(item);
            this.items.add(item);
        }
        notifyDataSetChanged();
    }

    public void add(Object item) {
        addStableId(item);
        items.add(item);
        notifyDataSetChanged();
    }

    public void add(int position, Object item) {
        addStableId(item);
        items.add(position, item);
        notifyDataSetChanged();
    }

    private void addStableId(Object item) {
        if (!stableIds.containsKey(item)) {
            stableIds.put(item, nextStableId++);
        }
    }

    /** Whether the item at this position may be dragged or have another item dropped on it. */
    public boolean canReorder(int position) {
        return true;
    }

    /** Moves the item at originalPosition to newPosition. */
    public void reorderItems(int originalPosition, int newPosition) {
        if (newPosition < items.size()) {
            items.add(newPosition, items.remove(originalPosition));
            notifyDataSetChanged();
        }
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= items.size()) {
            return -1;
        }
        return stableIds.get(items.get(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
