/*
 * Inflates TextView, Button and their FL subclasses directly from layout attributes and returns
 * null for any other tag, so the inflater falls back to its default handling. Visibility, the
 * FLStaticTextView styled attributes (size, color, padding, gravity, typeface name, text), id,
 * background, layout params and an onClick method name are each read from the AttributeSet and
 * applied by hand. Both onCreateView overloads share one path; the one without a parent skips
 * layout params.
 */
package flipboard.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.app.Styleables;
import flipboard.gui.FLButton;
import flipboard.gui.FLTextView;
import flipboard.service.FlipboardManager;

import java.lang.reflect.Method;

public final class StaticTextViewFactory implements LayoutInflater.Factory2 {
	@Override
	public final View onCreateView(String name, Context context, AttributeSet attrs) {
		return onCreateView(null, name, context, attrs);
	}

	@Override
	public final View onCreateView(View parent, final String name, Context context, AttributeSet attrs) {
		Button buttonView = null;
		TextView textView = null;
		View v = null;
		// Tag names must match exactly: short names cover the framework classes, full names the FL
		// ones. Views are built with only a context, so no attributes reach their constructors.
		if (name.equals("flipboard.gui.FLTextView")) {
			v = textView = new FLTextView(context);
		} else if (name.equals("TextView")) {
			v = textView = new TextView(context);
		} else if (name.equals("flipboard.gui.FLButton")) {
			v = buttonView = new FLButton(context);
		} else if (name.equals("Button")) {
			v = buttonView = new Button(context);
		}

		if (v != null) {
			// Apply the visibility attribute: 1 is invisible, 2 is gone
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				if (attrs.getAttributeName(i).equals("visibility")) {
					// A missing or non-integer value is read as 0 and leaves the view visible.
					int visibility = attrs.getAttributeIntValue(i, 0);
					if (visibility == 1) {
						v.setVisibility(View.INVISIBLE);
					} else if (visibility == 2) {
						v.setVisibility(View.GONE);
					}
					break;
				}
			}

			Context c = context;
			// Values missing from the layout come from the FLStaticTextView style.
			TypedArray a = c.getTheme().obtainStyledAttributes(attrs, Styleables.FLStaticTextView, R.style.FLStaticTextView, R.style.FLStaticTextView);
			int textSize = 0;
			int padding = 0;
			int paddingLeft = 0;
			int paddingTop = 0;
			int paddingRight = 0;
			int paddingBottom = 0;
			int gravity = Gravity.LEFT;
			String typefaceName = null;
			CharSequence text = null;
			// Case numbers are positions in Styleables.FLStaticTextView; any other position is
			// skipped.
			for (int i = 0; i < a.length(); i++) {
				int index = a.getIndex(i);
				switch (index) {
					case 0:
						textSize = a.getDimensionPixelSize(index, textSize);
						break;
					case 1:
						int textColor = a.getColor(index, 0);
						if (buttonView != null) {
							buttonView.setTextColor(textColor);
						} else if (textView != null) {
							textView.setTextColor(textColor);
						}
						break;
					// The general padding sets all four sides; a side-specific value overrides it
					// only if it is visited later in this loop.
					case 4:
						padding = a.getDimensionPixelSize(index, 0);
						paddingLeft = padding;
						paddingTop = padding;
						paddingRight = padding;
						paddingBottom = padding;
						break;
					case 5:
						paddingLeft = a.getDimensionPixelSize(index, 0);
						break;
					case 6:
						paddingTop = a.getDimensionPixelSize(index, 0);
						break;
					case 7:
						paddingRight = a.getDimensionPixelSize(index, 0);
						break;
					case 8:
						paddingBottom = a.getDimensionPixelSize(index, 0);
						break;
					case 3:
						// Gravity stays Gravity.LEFT unless the attribute is present.
						gravity = a.getInt(index, 0);
						break;
					case 20:
						typefaceName = a.getString(index);
						break;
					case 9:
						text = a.getText(index);
						break;
				}
			}
			a.recycle();
			// Padding is always applied, so a view with no padding attributes gets zero on every
			// side.
			v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			// The size was read in pixels and is applied as pixels.
			if (textSize > 0) {
				if (buttonView != null) {
					buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				} else if (textView != null) {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				}
			}
			if (buttonView != null) {
				buttonView.setGravity(gravity);
			} else if (textView != null) {
				textView.setGravity(gravity);
			}
			if (typefaceName != null) {
				// The typeface is looked up by the name given in the layout and applied as
				// returned.
				Typeface tf = FlipboardManager.instance.getTypefaceByName(typefaceName);
				if (buttonView != null) {
					buttonView.setTypeface(tf);
				} else if (textView != null) {
					textView.setTypeface(tf);
				}
			}
			if (text != null) {
				if (buttonView != null) {
					buttonView.setText(text);
				} else if (textView != null) {
					textView.setText(text);
				}
			}

			// These framework attributes are read into a second TypedArray; position 2 gives the
			// onClick method name.
			final int[] ATTRS = {
					android.R.attr.id,
					android.R.attr.background,
					android.R.attr.onClick
			};

			final TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS);
			context.getTheme().obtainStyledAttributes(ATTRS).recycle();

			if (ta.hasValue(0)) {
				v.setId(ta.getResourceId(0, 0));
			}

			if (ta.hasValue(1)) {
				v.setBackgroundResource(ta.getResourceId(1, 0));
			}

			if (parent != null) {
				// The parent parses layout_width, layout_height and its own layout attributes;
				// with a null parent the view gets no layout params here.
				v.setLayoutParams(((ViewGroup) parent).generateLayoutParams(attrs));
			}

			final String methodName = ta.getString(2);
			if (methodName != null) {
				// Each click looks the handler up by reflection on the view context's class; it
				// must be public and take one View, and a missing or failing method is only
				// logged.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Method method = v.getContext().getClass().getMethod(methodName, View.class);
							method.invoke(v.getContext(), v);
						} catch (Exception e) {
							Log.main.info("%-e", e);
						}
					}
				});
			}

			// Recycled only after the onClick name has been read, since the listener keeps just
			// the extracted string.
			ta.recycle();
		}
		return v;
	}
}
