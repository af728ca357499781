/*
 * Applies styled XML attributes to a TopicTagList. It records each view it styles in a
 * WeakHashSet, and when attrs is non-null it reads index 0 of the given styleable into the view's
 * gravity, keeping the default when that attribute is absent, then recycles the TypedArray.
 * hasStyled reports whether a view has gone through style.
 */
package flipboard.gui;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class TopicTagList$$Barbershop<T extends TopicTagList> implements Barber.IBarbershop<T> {
    protected WeakHashSet lastStyledTargets;

    public TopicTagList$$Barbershop(){
        this.lastStyledTargets = new WeakHashSet();
    }

	@Override
    public void style(T view, AttributeSet attrs, int[] styleable, int defStyleAttr, int defStyleRes) {
        this.lastStyledTargets.add(view);
        if(attrs == null) {
            return;
        }
        TypedArray styledAttrs = view.getContext().obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
        if(styledAttrs.hasValue(0)) {
            view.gravity = styledAttrs.getInt(0, -1);
        }

        styledAttrs.recycle();
    }

    protected boolean hasStyled(T target) {
        return this.lastStyledTargets.contains(target);
    }
}
