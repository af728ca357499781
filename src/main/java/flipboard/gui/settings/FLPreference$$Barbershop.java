/*
 * Applies styled XML attributes to an FLPreference by reading the given styleable array and
 * copying the attribute at index 0 into the target's textColor, with white as the default. Each
 * target passed to style is recorded, even when there is no attribute set, so hasStyled reports
 * whether style has run for it.
 */
package flipboard.gui.settings;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import io.sweers.barber.Barber.IBarbershop;
import io.sweers.barber.WeakHashSet;

public class FLPreference$$Barbershop<T extends FLPreference> implements IBarbershop<T>  {

    protected WeakHashSet lastStyledTargets = new WeakHashSet();

    @Override
    public void style(T target, AttributeSet set, int[] styles, int defStyleAttr, int defStyleRes) {
        lastStyledTargets.add(target);

        if (set == null) {
            return;
        }

        TypedArray array = target.getContext().obtainStyledAttributes(set, styles,
                defStyleAttr, defStyleRes);

        int n = array.getIndexCount();
        for (int i = 0; i < n; ++i) {
            int attr = array.getIndex(i);

            switch (attr) {
                case 0:
                    if (array.hasValue(attr)) {
                        target.textColor = array.getColor(attr, Color.WHITE);
                    }
                    break;
                default:
                    break;
            }
        }

        // The TypedArray goes back to the pool once it has been read.
        array.recycle();
    }

    protected boolean hasStyled(T target) {
        return lastStyledTargets.contains(target);
    }


}
