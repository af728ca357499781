/*
 * Applies SelectableTopicTagView's selected and unselected backgrounds and selected text colour
 * from styled attributes, on top of the FLTextView styling the parent class handles.
 */
package flipboard.gui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import flipboard.app.R;

public class SelectableTopicTagView$$Barbershop<T extends SelectableTopicTagView> extends FLTextView$$Barbershop<T> {
  public void style(T target, AttributeSet attr, int[] styleable, int defStyleAttr, int defStyleRes) {
    // A call for a target the parent has not styled goes to the parent styler; only a target the
    // parent has already styled reaches this class's own attributes.
    if (!super.hasStyled(target)) {
      super.style(target, attr, styleable, defStyleAttr, defStyleRes);
    }
    else {
      lastStyledTargets.add(target);

      if (attr != null) {
        Resources r = target.getContext().getResources();

        TypedArray a =
          target.getContext().obtainStyledAttributes(attr, styleable, defStyleAttr, defStyleRes);

        // Indices 0, 1 and 2 are the selected background, unselected background and selected text
        // colour; missing backgrounds fall back to the picked and tag drawables, a missing colour
        // to the white colour resource.
        target.selectedBackgroundResId = a.getResourceId(0, R.drawable.picked);
        target.unselectedBackgroundResId = a.getResourceId(1, R.drawable.tag);
        if (a.hasValue(2)) {
          target.selectedTextColor = a.getColor(2, -0x1);
        }
        else {
          target.selectedTextColor = r.getColor(R.color.white);
        }

        // Recycling returns the TypedArray, so no reads may follow it.
        a.recycle();
      }
    }
  }

  protected boolean hasStyled(T target) {
    return lastStyledTargets.contains(target);
  }
}
