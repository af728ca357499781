/*
 * Adapter for a reorderable grid that can place a header view across its first row. When a header
 * is set, one placeholder item per column is inserted ahead of the real items. Position 0 renders
 * the header itself, and the remaining first-row positions render empty views whose minimum height
 * follows the header's height through a layout listener. All other positions are delegated to the
 * grid's viewAdapter with the header offset removed. Header positions are disabled and can't be
 * reordered.
 */
package flipboard.gui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

public final class DynamicGridAdapter extends org.askerov.dynamicgrid.BaseDynamicGridAdapter
  implements View.OnLayoutChangeListener
{
  final FLDynamicGridView grid;
  /**
   * Null means no header row; setHeaderView requires a non-null view.
   */
  View header;
  /**
   * Last list passed to set, kept so that a new header can rebuild the placeholders around it.
   */
  List<?> items;
  /**
   * Views held here get their minimum height matched to the header on each header layout change.
   */
  List<View> headerViews;

  public static View getHeaderView(DynamicGridAdapter adapter)
  {
    return adapter.header;
  }

  // Replaces the header view, moving the layout listener over and re-adding the items.
  static void setHeaderView(DynamicGridAdapter adapter, View header)
  {
    if (adapter.header != null)
      adapter.header.removeOnLayoutChangeListener(adapter);
    adapter.header = header;
    header.addOnLayoutChangeListener(adapter);
    // Calling set again inserts the placeholder row that the new header needs.
    if (adapter.items != null)
      adapter.set(adapter.items);
  }

  DynamicGridAdapter(FLDynamicGridView grid, Context context, int columnCount)
  {
    super(context, columnCount);
    this.grid = grid;
    this.headerViews = new ArrayList<>(columnCount);
  }

  @Override
  public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
  {
    if (this.header != null)
    {
      for (View headerView : this.headerViews)
        adjustHeaderHeight(headerView);
    }
  }

  private void adjustHeaderHeight(View view)
  {
    view.setMinimumHeight(this.header.getHeight());
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
      view.requestLayout();
  }

  @Override
  public final void set(List<?> items)
  {
    this.items = items;
    super.set(items);
    // One placeholder per column ahead of the items, so the header row fills the grid's first row
    if (this.header != null)
      for (int i = 0; i < this.grid.columnCount; i++)
        add(0, new Object());
  }

  @Override
  public final boolean areAllItemsEnabled()
  {
    return this.header == null;
  }

  @Override
  public final boolean isEnabled(int position)
  {
    // With a header and 3 columns, positions 0–2 form the header row and are disabled, while 3 and
    // up are enabled.
    return (this.header == null) || (position >= this.grid.columnCount);
  }

  @Override
  public final boolean canReorder(int position)
  {
    // Header positions fail the isEnabled check, so only real items that the viewAdapter accepts
    // can be dragged.
    return (isEnabled(position)) && (this.grid.viewAdapter != null) && (this.grid.viewAdapter.canReorder(getItem(position)));
  }

  @Override
  public final void reorderItems(int from, int to)
  {
    super.reorderItems(from, to);
    // Records the drop target in the grid after the base adapter has moved the item.
    FLDynamicGridView.setDropPosition(this.grid, to);
  }

  @Override
  public final int getItemViewType(int position)
  {
    if (this.header != null)
    {
      // -2 marks the header cell and -3 its filler cells; these two extra types are why
      // getViewTypeCount adds 2.
      if (position == 0)
        return -2;
      if (position < this.grid.columnCount)
        return -3;
    }
    return this.grid.viewAdapter == null ? 0 : this.grid.viewAdapter.getItemViewType(getItem(position));
  }

  @Override
  public final int getViewTypeCount()
  {
    int typeCount;
    if (this.grid.viewAdapter == null)
      typeCount = 0;
    else
      typeCount = this.grid.viewAdapter.getViewTypeCount();
    return 2 + typeCount;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    switch (getItemViewType(position))
    {
    case -3:
      if (convertView == null)
        convertView = new WindowAttachedView(this, getContext());
      adjustHeaderHeight(convertView);
      break;
    case -2:
    {
      // The header spans the grid's inner width and keeps any height it already had, otherwise
      // wrapping its content, and is tagged with view type -2.
      int width = this.grid.getMeasuredWidth() - this.grid.getPaddingLeft() - this.grid.getPaddingRight();
      if (this.header.getLayoutParams() != null)
        this.header.setLayoutParams(new AbsListView.LayoutParams(width, this.header.getLayoutParams().height, -2));
      else
        this.header.setLayoutParams(new AbsListView.LayoutParams(width, -2, -2));
      convertView = this.header;
      break;
    }
    default:
    {
      // Placeholders shift real items by columnCount, so with 3 columns grid position 5 reaches
      // the viewAdapter as item 2.
      int itemPosition = this.header != null ? position - this.grid.columnCount : position;
      convertView = this.grid.viewAdapter.getView(itemPosition, getItem(position), convertView, parent);
      break;
    }
    }
    return convertView;
  }
}
