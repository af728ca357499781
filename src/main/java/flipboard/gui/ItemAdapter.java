package flipboard.gui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter whose views are bound to item objects as well as positions, so items can move between
 * positions.
 */
public interface ItemAdapter {
    /**
     * Provides the view for the given position and item, reusing the converted view when possible.
     *
     * @param position    the position of the item in your data set
     * @param convertView a view you can reuse when needed
     * @return a view that is bound to that position's item
     */
    View getView(int position, Object item, View convertView, ViewGroup parent);

    /**
     * Called when the item at oldPosition is moved to newPosition.
     *
     * @param oldPosition position from which the item is being moved
     * @param newPosition position to which the item is being moved
     */
    void setItem(int oldPosition, Object oldItem, int newPosition, Object newItem);

    /**
     * Called when a view for the item is handed back for reuse.
     */
    void recycleView(Object item, View view);

    int getViewTypeCount();

    /**
     * Whether the item may be dragged to another position.
     */
    boolean canReorder(Object item);

    int getItemViewType(Object item);
}
