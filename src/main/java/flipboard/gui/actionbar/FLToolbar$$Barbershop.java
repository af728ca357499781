/*
 * Copies XML attribute values onto an FLToolbar's protected fields before the toolbar builds its
 * child views. style records the toolbar in lastStyledTargets, which hasStyled checks, then reads
 * the attribute array by fixed index in the order of the styleable passed in. A value is written
 * only when the attribute is present, so absent attributes leave the field's initializer in place.
 * The one exception is contentInsetStart, which falls back to a dimension resource.
 */
package flipboard.gui.actionbar;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import flipboard.app.R;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class FLToolbar$$Barbershop<T extends FLToolbar> implements Barber.IBarbershop<T> {
    protected WeakHashSet lastStyledTargets = new WeakHashSet();

    @Override
    public void style(T toolbar, AttributeSet attrs, int[] styleable, int defStyleAttr, int defStyleRes) {
        this.lastStyledTargets.add(toolbar);
        // With null attrs nothing is read and every field keeps its default, but the toolbar is
        // still recorded as styled.
        if (attrs != null) {
            Resources resources = toolbar.getContext().getResources();
            TypedArray array = toolbar.getContext().obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
            if (array.hasValue(0)) {
                toolbar.inverted = array.getBoolean(0, false);
            }

            if (array.hasValue(1)) {
                toolbar.navGray = array.getBoolean(1, false);
            }

            if (array.hasValue(2)) {
                toolbar.showBackButton = array.getBoolean(2, false);
            }

            if (array.hasValue(3)) {
                toolbar.showLogo = array.getBoolean(3, false);
            }

            if (array.hasValue(4)) {
                toolbar.dividerEnabled = array.getBoolean(4, false);
            }

            if (array.hasValue(5)) {
                toolbar.dividerColor = array.getColor(5, -1);
            }

            if (array.hasValue(6)) {
                toolbar.contentInsetStart = array.getDimensionPixelSize(6, -1);
            } else {
                // When index 6 is absent, the divider inset comes from container_margin; for
                // example, 16px there gives a divider inset 16px at each end.
                toolbar.contentInsetStart = resources.getDimensionPixelSize(R.dimen.container_margin);
            }

            if (array.hasValue(7)) {
                toolbar.titleText = array.getText(7);
            }

            if (array.hasValue(8)) {
                toolbar.flags = array.getInt(8, -1);
            }

            // Recycled only after every index has been read; the array must not be touched
            // afterwards.
            array.recycle();
        }
    }

    protected boolean hasStyled(T toolbar) {
        return this.lastStyledTargets.contains(toolbar);
    }
}
