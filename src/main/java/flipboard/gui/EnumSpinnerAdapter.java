package flipboard.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

public final class EnumSpinnerAdapter<T extends Enum<T>> extends InflatingAdapter
{
  private final int headerCount;
  private final boolean includeNull;
  private final T[] values;

  public EnumSpinnerAdapter(Context paramContext, Class<T> paramClass)
  {
    super(paramContext);
    this.values = paramClass.getEnumConstants();
    this.includeNull = false;
    this.headerCount = 0;
  }

  @Override
  public final Object getItem(int paramInt)
  {
    return getItemAt(paramInt);
  }

  @Override
  public final int getCount()
  {
    return this.values.length + this.headerCount;
  }

  public final T getItemAt(int paramInt)
  {
    if ((this.includeNull) && (paramInt == 0))
      return null;
    return this.values[(paramInt - this.headerCount)];
  }

  @Override
  public final long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public final void bindView(Object paramObject, View paramView)
  {
    Enum localEnum = (Enum)paramObject;
    TextView localTextView = (TextView)ButterKnife.findById(paramView, android.R.id.text1);
    localTextView.setText(String.valueOf(localEnum));
  }

  @Override
  public final View createDropDownView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup)
  {
    return paramLayoutInflater.inflate(android.R.layout.simple_spinner_dropdown_item, paramViewGroup, false);
  }

  @Override
  public final View createView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup)
  {
    return paramLayoutInflater.inflate(android.R.layout.simple_spinner_item, paramViewGroup, false);
  }
}
