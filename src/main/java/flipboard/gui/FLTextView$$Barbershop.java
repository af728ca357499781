/*
 * Applies FLTextView's styleable attributes to a view: index 0 sets fontStyle, and the raw
 * android:textStyle value is copied into textStyleAttr. Every target is recorded in a weak set,
 * which hasStyled checks.
 */
package flipboard.gui;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber.IBarbershop;
import io.sweers.barber.WeakHashSet;

public class FLTextView$$Barbershop<T extends FLTextView> implements IBarbershop<T> {

    protected WeakHashSet lastStyledTargets = new WeakHashSet();

    @Override
    public void style(T target, AttributeSet attrs, int[] styleable, int defStyleAttr, int defStyleRes) {
        lastStyledTargets.add(target);
        // With null attrs the target is still recorded, but none of its fields change.
        if (attrs != null) {
            TypedArray a = target.getContext().obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
            if (a.hasValue(0)) {
                target.fontStyle = a.getString(0);
            }

            // The array is recycled before textStyle is read; that value comes straight from the
            // AttributeSet as an unresolved string, or null when absent.
            a.recycle();
            target.textStyleAttr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
        }
    }

    protected boolean hasStyled(T target) {
        return lastStyledTargets.contains(target);
    }

}
