/*
 * ItemAdapter2 uses getViewType as its recycle-pool key and passes any pooled view of that type to
 * getView as convertView.
 */
package flipboard.gui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Allows a view provider to return multiple different view types, like Android's {@link android.widget.BaseAdapter}.
 */
public interface ViewAdapter<T> {
    public int getViewType(int position);
    public View getView(T item, int position, View convertView, ViewGroup parent);
}
