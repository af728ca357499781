/*
 * Fills an IconButton's styled fields from an AttributeSet, reading the ids in attrResIds by
 * position, and records each target it was asked to style so hasStyled can report it.
 */
package flipboard.gui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import flipboard.app.R;

import io.sweers.barber.Barber.IBarbershop;
import io.sweers.barber.WeakHashSet;

public class IconButton$$Barbershop<T extends flipboard.gui.IconButton> implements IBarbershop<T> {

  protected WeakHashSet lastStyledTargets = new WeakHashSet();

  @Override
  public void style(T target, AttributeSet set, int[] attrResIds, int defStyleAttr, int defStyleRes) {
    lastStyledTargets.add(target);
    // With a null set nothing is read, so even the colour fallbacks below are not applied.
    if (set != null) {
      Resources res = target.getContext().getResources();
      TypedArray typedArray = target.getContext().obtainStyledAttributes(set, attrResIds, defStyleAttr, defStyleRes);
      if (typedArray.hasValue(0)) {
        // Index 0 is read as a pixel size; the -1 default matches IconButton's sentinel for no
        // override.
        target.textSize = typedArray.getDimensionPixelSize(0, -1);
      }
      if (typedArray.hasValue(1)) {
        target.textColor = typedArray.getColor(1, -1);
      } else {
        // A missing colour falls back to a resource colour, while the other missing values leave
        // the fields at their initial values.
        target.textColor = res.getColor(R.color.white);
      }
      if (typedArray.hasValue(2)) {
        target.icon = typedArray.getDrawable(2);
      }
      if (typedArray.hasValue(3)) {
        target.text = typedArray.getString(3);
      }
      if (typedArray.hasValue(4)) {
        target.allCaps = typedArray.getBoolean(4, false);
      }
      if (typedArray.hasValue(5)) {
        target.typefaceName = typedArray.getString(5);
      }
      if (typedArray.hasValue(6)) {
        target.pressedColor = typedArray.getColor(6, -1);
      } else {
        target.pressedColor = res.getColor(R.color.rich_item_white_pressed_color);
      }
      // The TypedArray is returned once every value has been copied out.
      typedArray.recycle();
    }
  }

  protected boolean hasStyled(T target) {
    return lastStyledTargets.contains(target);
  }
}
