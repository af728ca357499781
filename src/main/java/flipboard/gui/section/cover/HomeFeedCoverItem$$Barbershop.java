/*
 * Copies two boolean XML attributes, at styleable indexes 0 and 1, into a HomeFeedCoverItem's
 * inverted and showLogo fields. It also records each styled view in a weak set, so hasStyled can
 * later report whether style ran on that view.
 */
package flipboard.gui.section.cover;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class HomeFeedCoverItem$$Barbershop<T extends HomeFeedCoverItem> implements Barber.IBarbershop<T> {

  protected WeakHashSet lastStyledTargets = new WeakHashSet();

  @Override
  public void style(T target, AttributeSet attrs, int[] xmlStyleableId, int defaultStyleAttribute, int defaultStyleResource) {

    lastStyledTargets.add(target);

    if(attrs != null) {
      Context c = target.getContext();

      TypedArray a = c.obtainStyledAttributes(attrs, xmlStyleableId, defaultStyleAttribute, defaultStyleResource);
      // When an attribute is absent, its field keeps its current value, and the false fallback is
      // never read.
      if(a.hasValue(0)) {
        target.inverted = a.getBoolean(0, false);
      }
      if(a.hasValue(1)) {
        target.showLogo = a.getBoolean(1, false);
      }

      // The TypedArray must be recycled only after both reads have finished.
      a.recycle();
    }
  }

  protected boolean hasStyled(T t) {
    return lastStyledTargets.contains(t);
  }
}
