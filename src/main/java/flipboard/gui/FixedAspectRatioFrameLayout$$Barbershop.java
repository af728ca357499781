/*
 * Reads FixedAspectRatioFrameLayout's attributes into the target: index 0 as a fraction for
 * aspectRatio, index 1 as maxHeight and index 2 as maxWidth, both in pixels. Each field is written
 * only when its attribute is present, so unset ones keep the view's defaults.
 */
package flipboard.gui;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber.IBarbershop;
import io.sweers.barber.WeakHashSet;

public class FixedAspectRatioFrameLayout$$Barbershop<T extends FixedAspectRatioFrameLayout> implements IBarbershop<T> {

    protected WeakHashSet lastStyledTargets = new WeakHashSet();

    @Override
    public void style(T target, AttributeSet attrs, int[] styleable, int defStyleAttr, int defStyleRes) {
        lastStyledTargets.add(target);
        if (attrs != null) {
            TypedArray a = target.getContext().obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
            if (a.hasValue(0)) {
                // With base and parent base both 1, the fraction comes back as a plain number, so
                // 50% becomes 0.5.
                target.aspectRatio = a.getFraction(0, 1, 1, -1.0f);
            }
            if (a.hasValue(1)) {
                // Dimensions are converted to whole pixels; -1 is returned only if no value
                // resolves.
                target.maxHeight = a.getDimensionPixelSize(1, -1);
            }
            if (a.hasValue(2)) {
                target.maxWidth = a.getDimensionPixelSize(2, -1);
            }

            a.recycle();
        }
    }

    protected boolean hasStyled(T target) {
        return lastStyledTargets.contains(target);
    }

}
