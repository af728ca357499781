/*
 * Spinner adapter listing every constant of an enum class in declaration order, each shown through
 * its String.valueOf text in the platform's simple spinner item layouts. Positions map straight
 * onto the constants array, because headerCount is fixed at 0 and includeNull at false.
 */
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

  public EnumSpinnerAdapter(Context context, Class<T> enumClass)
  {
    super(context);
    this.values = enumClass.getEnumConstants();
    this.includeNull = false;
    this.headerCount = 0;
  }

  @Override
  public final Object getItem(int position)
  {
    return getItemAt(position);
  }

  @Override
  public final int getCount()
  {
    // The count is the number of constants, for example 4 for a four-value enum.
    return this.values.length + this.headerCount;
  }

  public final T getItemAt(int position)
  {
    if ((this.includeNull) && (position == 0))
      return null;
    // Subtracts headerCount to map a position to its constant; a position out of range throws from
    // the array access.
    return this.values[(position - this.headerCount)];
  }

  @Override
  public final long getItemId(int position)
  {
    return position;
  }

  @Override
  public final void bindView(Object item, View view)
  {
    Enum value = (Enum)item;
    TextView textView = (TextView)ButterKnife.findById(view, android.R.id.text1);
    // String.valueOf shows the constant's toString, or "null" for a null item.
    textView.setText(String.valueOf(value));
  }

  @Override
  public final View createDropDownView(LayoutInflater inflater, ViewGroup parent)
  {
    return inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
  }

  @Override
  public final View createView(LayoutInflater inflater, ViewGroup parent)
  {
    return inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
  }
}
