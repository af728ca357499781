/*
 * Copies four boolean attributes (crop to fit, auto play, looping and muted) from a styled
 * attribute set into the matching fields of a video view, keeping a field's value when its
 * attribute is unset. Each view passed in is recorded in a weak set, even without attributes, so
 * hasStyled can report it.
 */
package flipboard.gui;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class FLFlippableVideoView$$Barbershop<T extends FLFlippableVideoView> implements Barber.IBarbershop<T> {
	protected WeakHashSet lastStyledTargets = new WeakHashSet();

	@Override
	public void style(T view,
					  AttributeSet attrs,
					  int[] set,
					  int defStyleAttr,
					  int defStyleRes) {
		lastStyledTargets.add(view);
		if (attrs == null) return;

		TypedArray ta = view.getContext().obtainStyledAttributes(attrs, set, defStyleAttr, defStyleRes);
		

		if (ta.hasValue(0)) {
			view.cropToFit = ta.getBoolean(0, false);
		}
		if (ta.hasValue(1)) {
			view.autoPlay = ta.getBoolean(1, false);
		}
		if (ta.hasValue(2)) {
			view.looping = ta.getBoolean(2, false);
		}
		if (ta.hasValue(3)) {
			view.muted = ta.getBoolean(3, false);
		}
		
		ta.recycle();

	}

	protected boolean hasStyled(T view) {
		return lastStyledTargets.contains(view);
	}
}
