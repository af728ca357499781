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
  View header;
  List<?> items;
  List<View> headerViews;

  public static View getHeaderView(DynamicGridAdapter paramDynamicGridAdapter)
  {
    return paramDynamicGridAdapter.header;
  }

  // Replaces the header view, moving the layout listener over and re-adding the items.
  static void setHeaderView(DynamicGridAdapter paramDynamicGridAdapter, View paramView)
  {
    if (paramDynamicGridAdapter.header != null)
      paramDynamicGridAdapter.header.removeOnLayoutChangeListener(paramDynamicGridAdapter);
    paramDynamicGridAdapter.header = paramView;
    paramView.addOnLayoutChangeListener(paramDynamicGridAdapter);
    if (paramDynamicGridAdapter.items != null)
      paramDynamicGridAdapter.set(paramDynamicGridAdapter.items);
  }

  DynamicGridAdapter(FLDynamicGridView paramFLDynamicGridView, Context paramContext, int paramInt)
  {
    super(paramContext, paramInt);
    this.grid = paramFLDynamicGridView;
    this.headerViews = new ArrayList<>(paramInt);
  }

  @Override
  public final void onLayoutChange(View paramView, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8)
  {
    if (this.header != null)
    {
      for (View localView : this.headerViews)
        adjustHeaderHeight(localView);
    }
  }

  private void adjustHeaderHeight(View paramView)
  {
    paramView.setMinimumHeight(this.header.getHeight());
    if (Build.VERSION.SDK_INT < 16)
      paramView.requestLayout();
  }

  @Override
  public final void set(List<?> paramList)
  {
    this.items = paramList;
    super.set(paramList);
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
  public final boolean isEnabled(int paramInt)
  {
    return (this.header == null) || (paramInt >= this.grid.columnCount);
  }

  @Override
  public final boolean canReorder(int paramInt)
  {
    return (isEnabled(paramInt)) && (this.grid.viewAdapter != null) && (this.grid.viewAdapter.canReorder(getItem(paramInt)));
  }

  @Override
  public final void reorderItems(int paramInt1, int paramInt2)
  {
    super.reorderItems(paramInt1, paramInt2);
    FLDynamicGridView.setDropPosition(this.grid, paramInt2);
  }

  @Override
  public final int getItemViewType(int paramInt)
  {
    if (this.header != null)
    {
      if (paramInt == 0)
        return -2;
      if (paramInt < this.grid.columnCount)
        return -3;
    }
    return this.grid.viewAdapter == null ? 0 : this.grid.viewAdapter.getItemViewType(getItem(paramInt));
  }

  @Override
  public final int getViewTypeCount()
  {
    int i;
    if (this.grid.viewAdapter == null)
      i = 0;
    else
      i = this.grid.viewAdapter.getViewTypeCount();
    return 2 + i;
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    switch (getItemViewType(paramInt))
    {
    case -3:
      if (paramView == null)
        paramView = new WindowAttachedView(this, getContext());
      adjustHeaderHeight(paramView);
      break;
    case -2:
    {
      int i = this.grid.getMeasuredWidth() - this.grid.getPaddingLeft() - this.grid.getPaddingRight();
      if (this.header.getLayoutParams() != null)
        this.header.setLayoutParams(new AbsListView.LayoutParams(i, this.header.getLayoutParams().height, -2));
      else
        this.header.setLayoutParams(new AbsListView.LayoutParams(i, -2, -2));
      paramView = this.header;
      break;
    }
    default:
    {
      int j = this.header != null ? paramInt - this.grid.columnCount : paramInt;
      paramView = this.grid.viewAdapter.getView(j, getItem(paramInt), paramView, paramViewGroup);
      break;
    }
    }
    return paramView;
  }
}
